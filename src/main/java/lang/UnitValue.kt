package lang

/**
 * The private constructor makes INSTANCE the only instance, so callers can compare it with
 * assertSame.
 */
class UnitValue private constructor() {
    companion object {
        // A field rather than an object, so that callers name INSTANCE as they do in Java.
        @JvmField
        val INSTANCE = UnitValue()
    }
}
