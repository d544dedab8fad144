/*
 * The stages a CameraRuntime passes through, from uninitialised to shut down.
 */
package imaging

enum class RuntimeState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZING_ERROR,
    INITIALIZED,
    SHUTDOWN,
}
