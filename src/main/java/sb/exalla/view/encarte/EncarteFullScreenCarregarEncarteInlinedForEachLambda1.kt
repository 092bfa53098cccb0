/*
 * Handles the outcome of a Glide drawable load for one ZoomageView, doing its work on the screen's
 * UI thread. On success it shows the image and adds the view to the screen's adapter.
 */
package sb.exalla.view.encarte

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jsibbold.zoomage.ZoomageView

class EncarteFullScreenCarregarEncarteInlinedForEachLambda1 internal constructor(internal val imageView: ZoomageView,
                                   internal val screen: EncarteFullScreen) : RequestListener<Drawable>{
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>,
                              isFirstResource: Boolean): Boolean {
        // The failure work is passed to EncarteFullScreenCarregarEncarteInlinedForEachLambda1x1,
        // which gets this listener and so can reach imageView and screen.
        screen.runOnUiThread(EncarteFullScreenCarregarEncarteInlinedForEachLambda1x1(this))
        return true
    }

    /**
     * Returning true tells Glide the result is handled, so Glide does not set it on the target;
     * the view gets its image only here.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?,
                                 dataSource: DataSource, isFirstResource: Boolean): Boolean {
        screen.runOnUiThread {
            imageView.setImageDrawable(resource)
            screen.adapter.addItem(imageView)
        }
        return true
    }
}
