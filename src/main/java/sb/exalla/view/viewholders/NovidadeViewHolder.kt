/*
 * Binds a news publication into a row that shows either an image or an alternate child of a
 * ViewSwitcher. The publication is passed as an opaque Serializable and is read only through
 * PublicacaoUtils. Image items are loaded with Glide using headers taken from the entity loader in
 * the IoC container, and the progress bar is hidden whether the load succeeds or fails. The three
 * constructor callbacks all receive the same object, for the product list, the detail view and
 * sharing, so the adapter decides what each action does.
 */
package sb.exalla.view.viewholders

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import java.io.Serializable

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.utils.PublicacaoUtils

class NovidadeViewHolder(itemView: View,
                         private val verProdutos: (Serializable) -> Unit,
                         private val verDetalhesPublicacao: (Serializable) -> Unit,
                         private val compartilhar: (Serializable, ImageView) -> Unit) :
    RecyclerView.ViewHolder(itemView) {

    private val viewSwitcher = itemView.findViewById<ViewSwitcher>(R.id.media_view_switcher)!!

    private val foto = itemView.findViewById<ImageView>(R.id.collection_item_mainimage)!!

    val progressBar = itemView.findViewById<ProgressBar>(R.id.collection_item_mainimage_progress)!!

    private val texto = itemView.findViewById<TextView>(R.id.collection_item_maintext)!!

    val data = itemView.findViewById<TextView>(R.id.id_data)!!
    private val share = itemView.findViewById<ImageView>(R.id.id_img_share)

    private val verProdutosNovidade =
        itemView.findViewById<LinearLayout>(R.id.produtos_novidade_container)!!

    /**
     * Shared by every load of this holder: the placeholder is shown while an image loads, and the
     * fallback is shown when the model is null.
     */
    private val requestOptions = RequestOptions()
        .fallback(R.drawable.image_placeholder)
        .placeholder(R.drawable.image_placeholder)

    fun setItem(obj: Serializable) {

        // Child 0 of the switcher holds the image. Any other publication shows child 1 and starts
        // no Glide load.
        if (PublicacaoUtils.publicacaoImagem(obj)) {
            viewSwitcher.displayedChild = 0
            Glide.with(itemView.context)
                .load(
                    GlideUrl(
                        if (PublicacaoUtils.getUrl(obj) == "") "http://erro.erro" else PublicacaoUtils.getUrl(
                            obj
                        ),
                        (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp() as Headers
                    )
                )
                .listener(object : RequestListener<Drawable> {
                    // Returning false from both callbacks leaves Glide to update foto as usual.
                    // The listener only hides the progress bar, posted to the main looper.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {

                        Handler(Looper.getMainLooper()).post {
                            progressBar.visibility = View.GONE
                        }

                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {

                        Handler(Looper.getMainLooper()).post {
                            progressBar.visibility = View.GONE
                        }

                        return false
                    }
                })
                .apply(requestOptions)
                .into(foto)
        } else {
            viewSwitcher.displayedChild = 1
        }

        texto.text = PublicacaoUtils.getTitulo(obj)
        data.text = PublicacaoUtils.getDataFinal(obj)

        verProdutosNovidade.setOnClickListener {
            verProdutos(obj)
        }

        // The related products arrive as a string, so the literal "[]" is what marks an empty list
        // and hides the products button.
        if (PublicacaoUtils.getProdutosRelacionados(obj) == "[]") {
            verProdutosNovidade.visibility = View.GONE
        } else {
            verProdutosNovidade.visibility = View.VISIBLE
        }

        viewSwitcher.setOnClickListener {
            verDetalhesPublicacao(obj)
        }

        // foto is passed along with the object, which gives the share callback access to the image
        // view currently displayed.
        share.setOnClickListener {
            compartilhar(obj, foto)
        }
    }
}
