/*
 * Reads an image plane's row stride, pixel stride and byte buffer.
 */
package imaging

import java.nio.ByteBuffer

interface PlaneAccess {
    fun getRowStride(): Int

    fun getPixelStride(): Int

    fun getBuffer(): ByteBuffer
}
