/*
 * Walks a caller through four holder jobs and prints each outcome: a message answered on a
 * loop-back channel, a permission error reported to a result sink, a PNG decoded back to a bitmap,
 * and two crop holders compared. It asserts nothing, so each printed line is the answer to check
 * by eye.
 */
package app.bridge

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import channel.ResultSink
import engine.MessageDispatcher
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** A caller's use of a few jobs; run with `mvn -B -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {
    @Test
    fun run() {
        val messenger = TypedHolder(0, MessageDispatcher())
        // The handler prefixes the message, so sending "camera" prints "answer: hello camera";
        // with no queue the handler runs on the sender's thread, so this line prints before the
        // next step.
        messenger.setMessageHandler("greet") { message, reply ->
            reply.reply(ByteBuffer.wrap(("hello " + Charsets.UTF_8.decode(message!!)).toByteArray()))
        }
        messenger.sendBufferWithReply("greet", ByteBuffer.wrap("camera".toByteArray())) {
            println("answer: " + Charsets.UTF_8.decode(it!!))
        }

        val sink = object : ResultSink {
            override fun success(result: Any?) = println("permission granted: $result")

            override fun error(code: String, message: String?, details: Any?) = println("permission error: $code")
        }
        TypedHolder(0, sink).reportPermissionError("MOBILE_SCANNER_CAMERA_PERMISSION_DENIED")

        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        // decodeImage returns null for bytes it cannot decode; the !! makes a failed decode end
        // the run instead of printing.
        val image = TypedHolder(0, null).decodeImage(ByteBuffer.wrap(png.toByteArray()), null)!!
        println("decoded image: ${image.width}x${image.height}")

        val crop = TypedHolder(Size(640, 480), Rect(0, 0, 320, 240), 90)
        val same = TypedHolder(Size(640, 480), Rect(0, 0, 320, 240), 90)
        println("crop holders equal: ${crop == same} ($crop)")
    }
}
