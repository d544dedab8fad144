/*
 * A closable capture, whose close can be written as a lambda.
 */
package imaging

fun interface CaptureHandle {
    fun close()
}
