/*
 * A closable reader, whose close can be written as a lambda.
 */
package imaging

fun interface ReaderHandle {
    fun close()
}
