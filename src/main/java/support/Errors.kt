/*
 * Throws IllegalStateException with the message, so it never returns normally.
 */
package support

object Errors {
    fun illegalState(message: String) {
        throw IllegalStateException(message)
    }
}
