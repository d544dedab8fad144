/*
 * Supplies the camera settings it wraps, through getWrapped.
 */
package core

interface SettingsSource {
    fun getWrapped(): CameraSettings
}
