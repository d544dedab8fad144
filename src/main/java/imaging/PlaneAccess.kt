package imaging

import java.nio.ByteBuffer

interface PlaneAccess {
    fun getRowStride2(): Int

    fun getPixelStride2(): Int

    fun getBuffer2(): ByteBuffer
}
