/*
 * Receives the answer to a message as a byte buffer, possibly null.
 */
package messaging

import java.nio.ByteBuffer

fun interface Reply {
    fun reply(message: ByteBuffer?)
}
