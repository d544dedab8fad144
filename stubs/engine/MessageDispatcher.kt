// Stand-in for the app framework's message engine: a loop-back in which a message sent on a
// channel reaches the handler registered on that same channel, as the engine's other side would.
package engine

import futures.WorkQueue
import messaging.MessageHandler
import messaging.QueueOptions
import messaging.Reply
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.Executors

class MessageDispatcher {
    private class Registration(val handler: MessageHandler, val queue: WorkQueue?)

    private val registrations = Collections.synchronizedMap(HashMap<String?, Registration>())

    fun setMessageHandler(
        channel: String?,
        handler: MessageHandler?,
        queue: WorkQueue?,
    ) {
        if (handler == null) {
            registrations.remove(channel)
        } else {
            registrations[channel] = Registration(handler, queue)
        }
    }

    fun sendBufferWithReply(
        channel: String?,
        message: ByteBuffer?,
        reply: Reply?,
    ) {
        val registration = registrations[channel]
        if (registration == null) {
            reply?.reply(null)
            return
        }
        val delivery = Runnable { registration.handler.onMessage(message) { answer -> reply?.reply(answer) } }
        // Without a queue the handler runs on the sender's thread.
        registration.queue?.execute(delivery) ?: delivery.run()
    }

    fun makeTaskQueue(options: QueueOptions?): WorkQueue {
        // One daemon thread a queue keeps its messages in order without holding the JVM open.
        val executor = Executors.newSingleThreadExecutor { task -> Thread(task).apply { isDaemon = true } }
        return object : WorkQueue {
            override fun execute(task: Runnable) = executor.execute(task)
        }
    }
}
