/*
 * Lists publications as cards, each showing a title, an end date and an optional button for
 * related products. Image publications also show a picture loaded with Glide. The loader from the
 * IoC container supplies the headers attached to every image request, and Glide binds to the
 * context captured in onCreateViewHolder. PublicacaoUtils.publicacaoImagem decides which child of
 * the ViewSwitcher is shown, and the progress bar is hidden when loading ends, whether it succeeds
 * or fails.
 */
package sb.exalla.view.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.Publicacao
import sb.exalla.utils.PublicacaoUtils
import sb.exalla.view.viewholders.PublicacaoViewHolder

class PublicacaoRecyclerAdapter(
    private val atualizarProdutosNovidade : (Publicacao) -> Unit
) : RecyclerView.Adapter<PublicacaoViewHolder>() {

    private val listaPublicacao = mutableListOf<Publicacao>()
    private val requestOptions: RequestOptions
    private val entityLoader : ExallaEntityLoader
    /**
     * Set in onCreateViewHolder; binding can rely on it because RecyclerView creates a holder
     * before it binds one.
     */
    private lateinit var context: Context

    init {
        this.entityLoader = SBApplication.getIocContainer()["entityLoader"] as ExallaEntityLoader
        this.requestOptions = RequestOptions()
            .placeholder(R.drawable.image_placeholder)
            .fallback(R.drawable.image_placeholder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublicacaoViewHolder {
        context = parent.context
        val v = LayoutInflater.from(parent.context).inflate(R.layout.publicacao_card_item, parent, false)
        return PublicacaoViewHolder(v)
    }

    override fun getItemCount(): Int {
        return listaPublicacao.size
    }

    override fun onBindViewHolder(holder: PublicacaoViewHolder, position: Int) {
        val publicacao = listaPublicacao[position]

        holder.texto.text = publicacao.titulo
        holder.data.text = publicacao.data_final

        // Related products arrive as text, and the literal "[]" hides the button. Visibility is
        // set in both branches because a recycled holder would otherwise keep the previous row's
        // state.
        if(publicacao.produtosRelacionados == "[]") {
            holder.verProdutosNovidade.visibility = View.GONE
        } else {
            holder.verProdutosNovidade.visibility = View.VISIBLE
            holder.verProdutosNovidade.setOnClickListener {
                atualizarProdutosNovidade(publicacao)
            }
        }
        if (PublicacaoUtils.publicacaoImagem(publicacao)) {
            holder.viewSwitcher.displayedChild = 0
            // The result of autenticarFtp is cast to Glide Headers and sent with the URL. An empty
            // url is swapped for a fixed address so that GlideUrl always receives a non-empty
            // string.
            Glide.with(context).load(
                GlideUrl(
                    if (publicacao.url == "") "http://erro.erro" else publicacao.url,
                    entityLoader.autenticarFtp() as Headers
                )
            ).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    // Posting to the main looper runs the view change on the UI thread, whichever
                    // thread calls the listener.
                    Handler(Looper.getMainLooper()).post {
                        holder.progressBar.visibility = View.GONE
                    }
                    // Returning false leaves Glide to update the target as usual instead of
                    // treating the event as handled.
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
                        holder.progressBar.visibility = View.GONE
                    }
                    return false
                }

            }).apply(requestOptions).into(holder.foto)
        }else{
            // Child 1 is the view shown when publicacaoImagem returns false; no image load is
            // started in that case.
            holder.viewSwitcher.displayedChild = 1
        }

    }

    fun addAll(listaPublicacao : List<Publicacao>){
        this.listaPublicacao.addAll(listaPublicacao)
        notifyDataSetChanged()
    }

    fun clear(){
        listaPublicacao.clear()
        notifyDataSetChanged()
    }

}
