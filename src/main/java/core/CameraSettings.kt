/*
 * An empty settings type that a SettingsSource hands out through getWrapped.
 */
package core

class CameraSettings
