/*
 * Circle-crops images for Glide by delegating to TransformationUtils.circleCrop. All instances
 * compare equal, share one hash and write the same disk cache key built from ID, so Glide's caches
 * reuse a cropped result across instances. Any change to the cropping needs a new ID, or Glide
 * keeps serving the old cached crops.
 */
package sb.exalla.utils

import android.graphics.Bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.security.MessageDigest

// Glide transformation: crops the image to a circle
class CircularImageTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean = other is CircularImageTransformation

    override fun hashCode(): Int = ID.hashCode()

    companion object {
        private const val ID = "sb.exalla.utils.CircularImageTransformation"
    }
}
