/*
 * Sends byte messages on named channels, with or without a reply, and registers one handler per
 * channel, optionally with a WorkQueue made by makeTaskQueue to run that handler on.
 */
package messaging

import futures.WorkQueue
import java.nio.ByteBuffer

interface Messenger {
    fun sendBuffer(
        channel: String?,
        message: ByteBuffer?,
    )

    fun setMessageHandler(
        channel: String?,
        handler: MessageHandler?,
    )

    fun sendBufferWithReply(
        channel: String?,
        message: ByteBuffer?,
        reply: Reply?,
    )

    fun setMessageHandler(
        channel: String?,
        handler: MessageHandler?,
        queue: WorkQueue?,
    )

    fun makeTaskQueue(options: QueueOptions?): WorkQueue
}
