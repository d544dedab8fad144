/*
 * Rethrows an InterruptedException as an unchecked exception, keeping it as cause.
 */
package errors

class InterruptedFailure(cause: InterruptedException) : RuntimeException(cause)
