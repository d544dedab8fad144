package messaging

import futures.WorkQueue
import java.nio.ByteBuffer

interface Messenger {
    fun sendBuffer(
        s: String?,
        buff: ByteBuffer?,
    )

    fun sendData(
        s: String?,
        data: MessageHandler?,
    )

    fun sendBufferWithReply(
        s: String?,
        buff: ByteBuffer?,
        reply: Reply?,
    )

    fun sendWithCallback(
        channel: String?,
        message: MessageHandler?,
        callback: WorkQueue?,
    )

    fun openChannel(options: QueueOptions?): WorkQueue
}
