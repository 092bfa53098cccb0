/*
 * Glide request listener for a product photo: on a successful load it posts the drawable to the
 * holder's photo view on the activity's UI thread, and it ignores failures. Both callbacks return
 * true, so Glide never touches the target itself.
 */
package sb.exalla.view.viewholders

import android.app.Activity
import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ParaVoceViewHolderSetItemClosure internal constructor(private val holder: ParaVoceViewHolder, private val activity: Activity?) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // Returning true marks the failure as handled, so Glide does not forward it to the target
        // and no error image is shown.
        return true
    }

    override fun onResourceReady(resource: Drawable, model: Any,
                                 target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        activity?.runOnUiThread {
            holder.fotoProduto.setImageDrawable(resource)
        }
        // Returning true stops Glide from setting the resource on the target. The photo therefore
        // appears only through the posted call above, and never when activity is null.
        return true
    }

}
