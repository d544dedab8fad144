/*
 * Checks the jobs a TypedHolder does according to what it was built around: what get hands out for
 * a context, routing messages by channel, passing store updates through, moving a creation state
 * once, decoding images, and small jobs on listeners, result sinks, tasks and handles. Crop
 * holders built from the same size, rectangle and rotation must compare equal. Each test builds
 * its holder around plain objects written inline, so every effect can be read back directly.
 */
package app.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.util.Size
import atomics.AtomicRef
import channel.ResultSink
import coroutines.ContinuationBase
import coroutines.ResumeHandle
import core.ContextHolder
import engine.MessageDispatcher
import flow.ValueFlow
import functions.TwoArgFunction
import imaging.CaptureHandle
import imaging.ReaderHandle
import lang.UnitValue
import listeners.ListenerRegistry
import messaging.MessageHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import state.CreateContinuation
import state.CreationRequest
import state.CreationState
import state.StateListener
import storage.UpdateTransform
import store.ValueStore
import support.TaggedTuple
import tagged.TaggedObject
import tasks.PendingTask
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TypedHolderTest {
    @Test
    fun getHandsOutCameraInitialisersForTheContext() {
        val context: Context = RuntimeEnvironment.getApplication()
        val tuple = TypedHolder(0, ContextHolder(context)).get() as TaggedTuple
        assertSame(context, tuple.first)
        assertEquals(11, (tuple.second as TaggedObject).kind)
        assertEquals(10, (tuple.third as TaggedObject).kind)
        assertEquals(29, tuple.kind)
    }

    @Test
    fun messagesReachTheHandlerOfTheirChannel() {
        val holder = TypedHolder(0, MessageDispatcher())
        holder.setMessageHandler("double") { message, reply ->
            reply.reply(ByteBuffer.allocate(4).putInt(0, message!!.getInt(0) * 2))
        }
        val answers = ArrayList<ByteBuffer?>()
        holder.sendBufferWithReply("double", ByteBuffer.allocate(4).putInt(0, 21)) { answers.add(it) }
        // A channel with no handler still gets an answer, null, so the reply list ends up with two
        // entries.
        holder.sendBufferWithReply("nobody", ByteBuffer.allocate(4)) { answers.add(it) }
        assertEquals(42, answers[0]!!.getInt(0))
        assertNull(answers[1])

        val handled = CountDownLatch(1)
        var handlerThread: Thread? = null
        val handler = MessageHandler { _, _ ->
            handlerThread = Thread.currentThread()
            handled.countDown()
        }
        // Registering with a queue from makeTaskQueue should move handling off the calling thread;
        // the latch waits up to five seconds for the handler to run.
        holder.setMessageHandler("queued", handler, holder.makeTaskQueue(null))
        holder.sendBuffer("queued", ByteBuffer.allocate(0))
        assertTrue(handled.await(5, TimeUnit.SECONDS))
        assertNotSame(Thread.currentThread(), handlerThread)
    }

    @Test
    fun storeUpdatesRunTheCallersTransform() {
        val flow = object : ValueFlow {}
        val inner = object : ValueStore {
            var current: Any? = 20
            var transform: TwoArgFunction? = null

            override fun getData() = flow

            override fun updateData(transform: TwoArgFunction?, completion: ResumeHandle?): Any? {
                this.transform = transform
                // Running the transform that was passed in lets the test see that the holder wraps
                // the caller's lambda in an UpdateTransform that still applies it: 20 + 1 gives
                // 21.
                current = transform!!.invoke(current, completion)
                return current
            }
        }
        val holder = TypedHolder(0, inner)
        assertSame(flow, holder.getData())
        assertEquals(21, holder.updateData({ value, _ -> (value as Int) + 1 }, null))
        assertEquals(21, inner.current)
        assertTrue(inner.transform is UpdateTransform)
    }

    @Test
    fun creationMovesOnOnceAndResetsToCreated() {
        val holder = TypedHolder(CreationRequest())
        val state = holder.value as AtomicRef
        // The completion just returns its result, so the continuation has something to resume
        // into.
        val continuation = CreateContinuation(holder, object : ContinuationBase(null) {
            override fun invokeSuspend(result: Any?) = result
        })
        // The first call moves the shared state to CREATING and returns UnitValue.INSTANCE.
        assertSame(UnitValue.INSTANCE, holder.continueSuspend(continuation))
        assertEquals(CreationState.CREATING, state.value)
        // Resuming sets the label's sign bit; a null result is expected to throw
        // NullPointerException, and a Throwable result is rethrown as the same object.
        assertThrows(NullPointerException::class.java) { continuation.invokeSuspend(null) }
        val failure = IllegalStateException("camera failed")
        assertSame(failure, assertThrows(IllegalStateException::class.java) { continuation.invokeSuspend(failure) })

        assertThrows(NullPointerException::class.java) { holder.resetState() }
        assertEquals(CreationState.CREATED, state.value)
        // A holder that never started creating also resets to CREATED.
        val fresh = TypedHolder(CreationRequest())
        fresh.resetState()
        assertEquals(CreationState.CREATED, (fresh.value as AtomicRef).value)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun decodeImageGivesTheBitmapOrNull() {
        val bitmap = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888)
        // eraseColor fills every pixel with blue, so any pixel read back after the PNG round trip
        // should be blue.
        bitmap.eraseColor(Color.BLUE)
        val png = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
        val holder = TypedHolder(0, null)
        val decoded = holder.decodeImage(ByteBuffer.wrap(png.toByteArray()), null)!!
        assertEquals(5, decoded.width)
        assertEquals(3, decoded.height)
        assertEquals(Color.BLUE, decoded.getPixel(2, 1))
        // Bytes that are not an image give null rather than an exception.
        assertNull(holder.decodeImage(ByteBuffer.wrap("no image".toByteArray()), null))
    }

    @Test
    fun smallJobsReachTheCallersObjects() {
        val registry = ListenerRegistry()
        val dropped = StateListener(false)
        val retained = StateListener(true)
        registry.listeners.addAll(listOf(dropped, retained))
        // Removing both listeners leaves only the retained one, so whether a listener is removed
        // depends on its retained flag.
        TypedHolder(0, registry).removeListener(dropped)
        TypedHolder(0, registry).removeListener(retained)
        assertEquals(listOf(retained), registry.listeners)

        val answers = ArrayList<String>()
        val sink = object : ResultSink {
            override fun success(result: Any?) {
                answers.add("success $result")
            }

            override fun error(code: String, message: String?, details: Any?) {
                answers.add(code)
            }
        }
        // Each error type maps to one sink call: null reports success true, denied reports success
        // false, pending passes on its own code, and anything else gives the generic error code.
        for (errorType in listOf(null, "MOBILE_SCANNER_CAMERA_PERMISSION_DENIED", "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING", "other")) {
            TypedHolder(0, sink).reportPermissionError(errorType)
        }
        assertEquals(
            listOf("success true", "success false", "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING", "MOBILE_SCANNER_GENERIC_ERROR"),
            answers,
        )

        val done = ArrayList<String>()
        // Kind 0 runs the task on a result; kind 25 ignores results but closes a reader on
        // failure, and kind 26 closes a capture on failure.
        TypedHolder(0, PendingTask { done.add("task") }).onResult("result")
        TypedHolder(25, PendingTask { done.add("ignored") }).onResult("result")
        TypedHolder(25, ReaderHandle { done.add("reader") }).onFailure(null)
        TypedHolder(26, CaptureHandle { done.add("capture") }).onFailure(null)
        assertEquals(listOf("task", "reader", "capture"), done)
    }

    @Test
    fun cropHoldersCompareByTheirCropInfo() {
        val first = TypedHolder(Size(640, 480), Rect(0, 0, 320, 240), 90)
        val second = TypedHolder(Size(640, 480), Rect(0, 0, 320, 240), 90)
        assertEquals(first, second)
        assertEquals(first.hashCode(), second.hashCode())
        assertEquals(first.toString(), second.toString())
        // A different rotation alone makes the holders unequal.
        assertNotEquals(first, TypedHolder(Size(640, 480), Rect(0, 0, 320, 240), 180))
    }
}
