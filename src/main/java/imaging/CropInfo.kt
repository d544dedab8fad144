/*
 * A value type for a crop: the image size, crop rectangle and rotation.
 */
package imaging

import android.graphics.Rect
import android.util.Size

data class CropInfo(
    @JvmField val size: Size,
    @JvmField val rect: Rect,
    @JvmField val rotation: Int,
)
