/*
 * Throws IllegalStateException with the message whenever the condition is false.
 */
package helpers

object Checks {
    fun ensure(
        message: String,
        condition: Boolean,
    ) {
        if (!condition) {
            throw IllegalStateException(message)
        }
    }
}
