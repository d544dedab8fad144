package imaging

// Shutdown switches on the ordinals, so the order stays.
enum class RuntimeState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZING_ERROR,
    INITIALIZED,
    SHUTDOWN,
}
