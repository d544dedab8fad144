package imagedecode

import android.graphics.ImageDecoder
import app.bridge.TypedHolder

class HeaderListener(@JvmField val holder: TypedHolder) : ImageDecoder.OnHeaderDecodedListener {
    /**
     * Runs once the header is read and before the pixels are decoded; settings made here apply to
     * this decode.
     */
    override fun onHeaderDecoded(
        decoder: ImageDecoder,
        info: ImageDecoder.ImageInfo,
        source: ImageDecoder.Source,
    ) {
        // A hardware bitmap's pixels can't be read back; the decoded size is kept.
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}
