/*
 * Handles one channel message and answers through the given Reply.
 */
package messaging

import java.nio.ByteBuffer

fun interface MessageHandler {
    fun onMessage(
        message: ByteBuffer?,
        reply: Reply,
    )
}
