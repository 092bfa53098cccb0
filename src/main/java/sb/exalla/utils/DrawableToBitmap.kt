/*
 * Any other drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size. An intrinsic size
 * of zero or less becomes 1, so a drawable with no intrinsic size yields a 1x1 bitmap.
 */
package sb.exalla.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

// The drawable as a bitmap (its own bitmap when it already has one)
class DrawableToBitmap(private val drawable: Drawable) {

    /**
     * This is computed on every access, so each read allocates a new bitmap and resets the
     * drawable's bounds.
     */
    val bitmap: Bitmap
        get() {
            if (drawable is BitmapDrawable && drawable.bitmap != null)
                return drawable.bitmap

            val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
            val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
}
