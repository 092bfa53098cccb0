/*
 * Feeds a RecyclerView with the products of an activated campaign offer, and a
 * ProdutosOfertaEscalonadaViewHolder binds each row. Products are only ever appended, through
 * addItem or addAll, and every append redraws the whole list. On bind, the holder gets the product
 * along with the two callbacks, the activity and the offer from the constructor. Row actions
 * therefore reach the caller through those lambdas.
 */
package sb.exalla.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions

import kotlinx.coroutines.Job

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Produto
import sb.exalla.view.viewholders.ProdutosOfertaEscalonadaViewHolder

class ProdutosOfertaEscalonadaRecyclerAdapter(
    private val carregarProdutosMarca: (String) -> Unit,
    private val alteracaoProduto: (Produto, Int) -> Job,
    private val activity: Activity,
    private val oferta: CampanhaAtivada
) : RecyclerView.Adapter<ProdutosOfertaEscalonadaViewHolder>() {

    /**
     * Backing list in display order; the position in onBindViewHolder indexes straight into it.
     */
    private val produtosList = mutableListOf<Produto>()
    private lateinit var requestOptions: RequestOptions
    private lateinit var entityLoader: ExallaEntityLoader
    private lateinit var entityPersister: ExallaEntityPersister

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProdutosOfertaEscalonadaViewHolder {
        // The loader, the persister and the image options are taken from the IoC container again
        // on every onCreateViewHolder call. These lateinit fields stay uninitialized until the
        // first holder is created.
        this.entityLoader = SBApplication.getIocContainer()["entityLoader"] as ExallaEntityLoader
        this.entityPersister = SBApplication.getIocContainer()["entityPersister"] as ExallaEntityPersister
        requestOptions = RequestOptions()
            .placeholder(R.drawable.image_placeholder)
            .fallback(R.drawable.image_placeholder)

        val v = LayoutInflater.from(parent.context).inflate(R.layout.produto_oferta_view_holder_layout, parent, false)
        return ProdutosOfertaEscalonadaViewHolder(v)
    }

    override fun getItemCount(): Int {
        return produtosList.size
    }

    override fun onBindViewHolder(holder: ProdutosOfertaEscalonadaViewHolder, position: Int) {
        val produto = produtosList[position]

        holder.setItem(
            produto, carregarProdutosMarca, alteracaoProduto, activity, oferta
        )
    }

    fun addItem(produto: Produto) {
        produtosList.add(produto)
        notifyDataSetChanged()
    }

    fun addAll(listaProdutos: List<Produto>) {
        produtosList.addAll(listaProdutos)
        notifyDataSetChanged()
    }

}
