/*
 * Wraps a single value together with an integer kind and implements several unrelated interfaces
 * by casting that value to whatever each method needs. A holder therefore works only for the
 * methods that match the kind and value it was built with; calling any other method fails with a
 * ClassCastException. The constructors pair kinds with values: kind 6 holds an AtomicRef of
 * CreationState that continueSuspend and resetState move between states, and kind 27 holds a
 * CropInfo that equals, hashCode and toString delegate to. Other members send a gzip-compressed
 * JSON batch over HTTP, decode images, map permission outcomes onto a ResultSink, and release a
 * camera provider when a callback fails.
 */
package app.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size

import atomics.AtomicRef

import channel.ResultSink

import concurrent.PendingResult

import core.CameraSettings
import core.ContextHolder
import core.HttpResponse
import core.SettingsSource

import coroutines.ContinuationBase
import coroutines.ResumeHandle

import defaults.Placeholder

import encoders.EncodeFailure

import encoding.Producer

import engine.MessageDispatcher

import errors.InterruptedFailure

import flow.ProducerFlow
import flow.ValueFlow

import functions.TwoArgFunction

import futures.ImmediateResult
import futures.ResultCallback
import futures.WorkQueue

import helpers.Atomics
import helpers.Checks
import helpers.FutureAdapter
import helpers.Logging
import helpers.Results
import helpers.Threads

import imagedecode.DesiredImageInfo
import imagedecode.HeaderListener

import imaging.CameraRuntime
import imaging.CaptureHandle
import imaging.CropInfo
import imaging.PlaneAccess
import imaging.ReaderHandle
import imaging.RuntimeState

import inject.InstanceProvider

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import json.JsonEncoderConfig
import json.JsonObjectWriter

import lang.UnitValue

import listeners.ListenerRegistry

import messaging.MessageHandler
import messaging.Messenger
import messaging.QueueOptions
import messaging.Reply

import model.BatchRequest
import model.BatchResponse

import provider.ProviderState

import runnables.TaggedRunnable

import shared.SharedState

import state.CreateContinuation
import state.CreationRequest
import state.CreationState
import state.StateListener

import storage.UpdateTransform

import store.ValueStore

import support.Errors
import support.TaggedTuple

import tagged.TaggedObject

import tasks.PendingTask

import util.TaggedResolver

class TypedHolder(@JvmField val kind: Int, @JvmField var value: Any?) :
    io.flutter.view.w_2,
    SettingsSource,
    ValueStore,
    ResultCallback,
    Messenger,
    InstanceProvider,
    PlaneAccess {
    /**
     * Chooses a default value from the kind: 13 gets a fresh SharedState, 22 gets an empty
     * LinkedHashMap, and every other kind gets the shared Placeholder.INSTANCE.
     */
    constructor(kind: Int) : this(
        kind = kind,
        value = when (kind) {
            13 -> SharedState()
            // The third argument true switches the map to access order, so each get or put moves
            // that entry to the end and iteration runs from least to most recently used.
            22 -> LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            else -> Placeholder.INSTANCE
        },
    )

    constructor(kind: Int, initializeValue: Boolean) : this(kind, value = null)

    constructor(settings: CameraSettings) : this(2, value = settings)

    constructor(flag: Boolean) : this(3, value = AtomicBoolean(flag))

    /**
     * Kind 27 is the only kind whose equality, hash and string form come from the wrapped value
     * rather than from identity.
     */
    constructor(size: Size, rect: Rect, rotation: Int) : this(27, value = CropInfo(size, rect, rotation))

    /**
     * The state starts at PENDING, which is the only state from which continueSuspend can advance
     * to CREATING.
     */
    constructor(request: CreationRequest) : this(
        6,
        value = Atomics.newRef(CreationState.PENDING),
    )

    constructor(producer: Producer) : this(12, value = ProducerFlow(producer))

    private fun ignoreError(error: Throwable) {}

    /**
     * Sends with a null reply, so no response callback is registered for this message.
     */
    override fun sendBuffer(
        channel: String?,
        message: ByteBuffer?,
    ) {
        (value as MessageDispatcher).sendBufferWithReply(channel, message, null)
    }

    override fun setMessageHandler(
        channel: String?,
        handler: MessageHandler?,
    ) {
        (value as MessageDispatcher).setMessageHandler(channel, handler, null)
    }

    override fun sendBufferWithReply(
        channel: String?,
        message: ByteBuffer?,
        reply: Reply?,
    ) {
        (value as MessageDispatcher).sendBufferWithReply(channel, message, reply)
    }

    /**
     * Delegates unchanged to the wrapped ValueStore.
     */
    override fun getData(): ValueFlow = (value as ValueStore).getData()

    @Throws(IOException::class)
    fun postRequest(request: TaggedTuple): HttpResponse {
        val backend = (value as CctBackend)
        val url = (request.first as URL)
        Logging.debug("CctTransportBackend", "Making request to: %s", url)
        val connection = (url.openConnection() as HttpURLConnection)
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeout
        connection.doOutput = true
        // Redirects are not followed here, so a 3xx status reaches the check below and the caller
        // receives the Location target instead.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/")
        // This header must stay in step with the GZIPOutputStream below, which compresses every
        // byte of the body.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = (request.third as String?)
        // The key header is added only when a key was supplied.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        var connectionError: IOException? = null
        var requestEncodingError: Exception? = null
        try {
            // Closing the GZIP stream at the end of use writes the gzip trailer, so the body is
            // complete before responseCode is read.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipStream ->
                    val encoder = backend.encoder
                    val messageToSend = (request.second as BatchRequest)
                    val writer = BufferedWriter(OutputStreamWriter(gzipStream))
                    val config = (encoder.config as JsonEncoderConfig)
                    val jsonWriter = JsonObjectWriter(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues,
                    )
                    jsonWriter.write(messageToSend)
                    jsonWriter.finish()
                    // The BufferedWriter keeps its own buffer; without this flush, characters
                    // still held there would never reach the gzip stream before it closes.
                    jsonWriter.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            connectionError = e
        } catch (e: UnknownHostException) {
            connectionError = e
        } catch (e: EncodeFailure) {
            requestEncodingError = e
        } catch (e: IOException) {
            requestEncodingError = e
        }
        // Only one catch block runs, so at most one of the two error variables is set.
        if (connectionError != null) {
            Log.e(
                "TransportRuntime.CctTransportBackend",
                "Couldn't open connection, returning with 500",
                connectionError,
            )
            // A connection failure becomes a synthetic 500 with no redirect and zero delay.
            return HttpResponse(500, null, 0L)
        }

        if (requestEncodingError != null) {
            Log.e(
                "TransportRuntime.CctTransportBackend",
                "Couldn't encode request, returning with 400",
                requestEncodingError,
            )
            return HttpResponse(400, null, 0L)
        }

        // Reading responseCode waits for the server's reply; an IOException here is not caught and
        // propagates to the caller.
        val responseCode = connection.responseCode
        Log.i("TransportRuntime.CctTransportBackend", "Status Code: $responseCode")
        Log.i("TransportRuntime.CctTransportBackend", "Content-Type: " + connection.getHeaderField("Content-Type"))
        Log.i("TransportRuntime.CctTransportBackend", "Content-Encoding: " + connection.getHeaderField("Content-Encoding"))

        // Only 301, 302 and 307 are treated as redirects, and the Location header is returned as
        // the new URL.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val location = connection.getHeaderField("Location")
            return HttpResponse(responseCode, URL(location), 0L)
        }

        // Any other non-200 status, including other 2xx codes, returns with no redirect and zero
        // delay, and the body is not read.
        if (responseCode != 200) {
            return HttpResponse(responseCode, null, 0L)
        }

        // The body is gunzipped only when the server's Content-Encoding header is exactly "gzip";
        // otherwise it is read as plain text.
        return connection.inputStream.use { inputStream ->
            val bodyStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            bodyStream.use { stream ->
                val reader = BufferedReader(InputStreamReader(stream))
                // Only nextRequestMillis is kept from the parsed response; it becomes the third
                // field of the result.
                val nextRequestMillis = BatchResponse.parse(reader).nextRequestMillis
                HttpResponse(responseCode, null, nextRequestMillis)
            }
        }
    }

    /**
     * Runs a two-step state machine over a continuation's label and returns UnitValue.INSTANCE
     * once step 1 has moved the state from PENDING to CREATING.
     */
    fun continueSuspend(completion: ContinuationBase): Any? {
        // Reuse the caller's continuation when it is being resumed, otherwise start a fresh one.
        val continuation = if (completion is CreateContinuation && (completion.label and Int.MIN_VALUE) != 0) {
            // The top bit of the label marks a continuation that is being resumed, and subtracting
            // Int.MIN_VALUE clears that bit: a label of Int.MIN_VALUE + 1 becomes 1.
            completion.label -= Int.MIN_VALUE
            completion
        } else {
            CreateContinuation(this, completion)
        }
        val result = continuation.result
        when (continuation.label) {
            0 -> {
                Results.check(result)
                // Nothing to wait for first: go on at step 1.
                continuation.label = 1
                return continuation.invokeSuspend(result)
            }
            1 -> {
                Results.check(result)
                // Because compareAndSet succeeds only from PENDING, just one caller can ever reach
                // CREATING; a second call finds CREATING and throws.
                if (!(value as AtomicRef).compareAndSet(CreationState.PENDING, CreationState.CREATING)) {
                    throw NullPointerException()
                }
                return UnitValue.INSTANCE
            }
        }
        // Reached for any label other than 0 or 1.
        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
        return null
    }

    /**
     * ImageDecoder exists only from API 28. Its DecodeException extends IOException, so malformed
     * image data is logged and turned into a null result rather than thrown.
     */
    fun decodeImage(
        buffer: ByteBuffer,
        desiredImageInfo: DesiredImageInfo?,
    ): Bitmap? {
        val source = ImageDecoder.createSource(buffer)
        try {
            // HeaderListener receives this holder and is called back once the image header has
            // been read, before any pixels are decoded.
            return ImageDecoder.decodeBitmap(source, HeaderListener(this))
        } catch (e: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e)
            return null
        }
    }

    /**
     * Retained listeners stay registered; for the rest, removal locks the registry's list so that
     * other code synchronizing on it never sees a half-finished change.
     */
    fun removeListener(listener: StateListener) {
        if (!listener.retained) {
            val registry = (value as ListenerRegistry)
            synchronized(registry.listeners) {
                registry.listeners.remove(listener)
            }
            return
        }
    }

    /**
     * Completes the sink once per call: null means granted (true), denial is a normal false result
     * rather than an error, a pending request gets its own error code, and any other string
     * becomes the generic error.
     */
    fun reportPermissionError(errorType: String?) {
        val channelResult = (value as ResultSink)
        when {
            errorType == null -> {
                channelResult.success(true)
            }
            errorType == "MOBILE_SCANNER_CAMERA_PERMISSION_DENIED" -> {
                channelResult.success(false)
            }
            errorType == "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING" -> {
                channelResult.error(
                    "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING",
                    "Another request is ongoing and multiple requests cannot be handled at once.",
                    null,
                )
            }
            else -> {
                channelResult.error(
                    "MOBILE_SCANNER_GENERIC_ERROR",
                    "An unknown error occurred.",
                    null,
                )
            }
        }
    }

    /**
     * getAndSet stores CREATED before the old state is checked, so the state stays CREATED even
     * when the exception is thrown for a previous state of CREATING.
     */
    fun resetState() {
        val cameraState = (value as AtomicRef)

        val previous = AtomicRef.VALUE.getAndSet(
            cameraState,
            CreationState.CREATED,
        )
        if (previous == CreationState.CREATING) {
            throw NullPointerException()
        }
    }

    /**
     * Kinds 14, 25 and 26 ignore success; every other kind treats its value as a PendingTask and
     * runs it.
     */
    override fun onResult(result: Any?) {
        when (kind) {
            14 -> {}
            25 -> {}
            26 -> {}
            else -> (value as PendingTask).run()
        }
    }

    /**
     * For kind 27, an argument that is a TypedHolder is unwrapped, so two holders with equal
     * CropInfo values compare equal; hashCode below delegates in the same way so that the two stay
     * consistent.
     */
    override fun equals(other: Any?): Boolean {
        when (kind) {
            27 -> return (value as CropInfo).equals(if (other is TypedHolder) other.value else other)

            else -> {}
        }
        return super.equals(other)
    }

    /**
     * The value must be a ContextHolder whose own value is a Context; each call builds a new tuple
     * with two new TaggedObjects.
     */
    override fun get(): Any? {
        val context = (value as ContextHolder).value as Context
        val cameraInitializerDefault = TaggedObject(11)
        val cameraInitializerFlutter = TaggedObject(10)
        return TaggedTuple(context, cameraInitializerDefault, cameraInitializerFlutter, 29)
    }

    override fun hashCode(): Int {
        when (kind) {
            27 -> return (value as CropInfo).hashCode()

            else -> {}
        }
        return super.hashCode()
    }

    /**
     * Row stride is the number of bytes between the starts of consecutive rows, which can exceed
     * width times pixel stride because of padding.
     */
    override fun getRowStride(): Int = (value as Image.Plane).rowStride

    /**
     * Pixel stride is the number of bytes between adjacent pixels in a row; interleaved chroma
     * planes have a stride greater than 1.
     */
    override fun getPixelStride(): Int = (value as Image.Plane).pixelStride

    override fun getWrapped(): CameraSettings = value as CameraSettings

    override fun getBuffer(): ByteBuffer = (value as Image.Plane).buffer

    override fun toString(): String {
        when (kind) {
            27 -> return (value as CropInfo).toString()

            else -> {}
        }
        return super.toString()
    }

    /**
     * Kind 14 releases a camera provider and shuts down its runtime, kinds 25 and 26 close their
     * wrapped handle, and every other kind ignores the failure.
     */
    override fun onFailure(error: Throwable?) {
        when (kind) {
            14 -> {
                val provider = (value as ProviderState)
                val release = androidx.lifecycle.TaggedTask(16, provider)

                // The release must run on the main thread; off it, this thread blocks up to 30
                // seconds for the posted run and turns a timeout or interrupt into an exception.
                if (Threads.isMainThread()) {
                    release.run()
                } else {
                    val latch = CountDownLatch(1)
                    // The latch is handed to the posted runnable, and the await below returns true
                    // only once the latch reaches zero; Handler.post returns false when the main
                    // looper is exiting.
                    val posted = Handler(Looper.getMainLooper()).post(TaggedRunnable(6, release, latch))
                    Checks.ensure("Unable to post to main thread", posted)
                    try {
                        // Entries are compacted in place: with entries [A(p), B(q), C(p), D(q)]
                        // and provider p, B and D move to slots 0 and 1, kept becomes 2, and the
                        // loop below then removes slots 3 and 2.
                        if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                            throw IllegalStateException("Timeout to wait main thread execution")
                        }
                    } catch (e: InterruptedException) {
                        throw InterruptedFailure(e)
                    }
                }

                val runtime = provider.runtime

                val shutdownFuture: PendingResult
                if (runtime != null) {
                    val entries = runtime.registry.entries
                    // Drop the entries owned by this provider, compacting the list in place.
                    var i = 0
                    var kept = 0
                    val size = entries.size
                    while (i < size) {
                        val element = entries[i]
                        if (element.owner != provider) {
                            if (kept != i) entries[kept] = element
                            kept++
                        }
                        i++
                    }
                    if (kept < entries.size) {
                        i = entries.size - 1
                        if (kept <= i) while (true) {
                            entries.removeAt(i)
                            if (i == kept) break
                            i--
                        }
                    }

                    val lockedRuntime = provider.runtime
                    // Shutdown is decided under the runtime lock so state and future change
                    // together; shutting down while initialising is refused, and an
                    // already shut-down runtime returns its existing future.
                    shutdownFuture = synchronized(lockedRuntime.lock) {
                        // Any callbacks posted with the retry token are dropped under the lock
                        // before the state changes.
                        lockedRuntime.handler.removeCallbacksAndMessages("retry_token")
                        when (lockedRuntime.state) {
                            RuntimeState.UNINITIALIZED -> {
                                lockedRuntime.state = RuntimeState.SHUTDOWN
                                ImmediateResult.NULL_RESULT
                            }
                            RuntimeState.INITIALIZING ->
                                throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                            // Only the INITIALIZED and INITIALIZING_ERROR states stop the executor
                            // and create a new shutdown future; a later call returns this same
                            // future from the else branch.
                            RuntimeState.INITIALIZING_ERROR, RuntimeState.INITIALIZED -> {
                                lockedRuntime.state = RuntimeState.SHUTDOWN
                                CameraRuntime.shutdownExecutor(lockedRuntime.executor)
                                lockedRuntime.shutdownFuture = FutureAdapter.create(TaggedResolver(15, lockedRuntime))
                                lockedRuntime.shutdownFuture
                            }
                            else -> lockedRuntime.shutdownFuture
                        }
                    }
                } else {
                    shutdownFuture = ImmediateResult.NULL_RESULT
                }

                // The provider's futures and both caches are reset under the provider's own lock,
                // so other code using that lock sees the initialize future cleared and the
                // shutdown future set together.
                synchronized(provider.lock) {
                    provider.initializeFuture = null
                    provider.shutdownFuture = shutdownFuture
                    provider.primaryCache.clear()
                    provider.secondaryCache.clear()
                }

                provider.update(null, null)
            }
            26 -> {
                (value as CaptureHandle).close()
            }
            25 -> {
                (value as ReaderHandle).close()
            }
        }
    }

    override fun makeTaskQueue(options: QueueOptions?): WorkQueue = (value as MessageDispatcher).makeTaskQueue(options)

    /**
     * The transform is wrapped in an UpdateTransform before it is passed to the wrapped store.
     */
    override fun updateData(
        transform: TwoArgFunction?,
        completion: ResumeHandle?,
    ): Any? = (value as ValueStore).updateData(UpdateTransform(transform, null, 0), completion)

    /**
     * Unlike the two-argument overload, this one passes the caller's queue through to the
     * dispatcher.
     */
    override fun setMessageHandler(
        channel: String?,
        handler: MessageHandler?,
        queue: WorkQueue?,
    ) {
        (value as MessageDispatcher).setMessageHandler(channel, handler, queue)
    }
}
