/*
 * Binds a suggested product to a list row by showing its description, a price looked up from
 * TabelaPreco by product code, and a photo loaded through Glide with authenticated request
 * headers. Each row click is forwarded to the listener with this holder's current adapter
 * position.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.ProdutoSugerido
import sb.exalla.model.TabelaPreco
import sb.exalla.utils.Security

class ProdutosSugeridosViewHolder(itemView: View,
                                  itemClickListener: ItemClickListener)
    : RecyclerView.ViewHolder(itemView) {

    private val foto = itemView.findViewById<ImageView>(R.id.foto)!!

    private val nomeProduto = itemView.findViewById<TextView>(R.id.nome_produto)!!

    private val precoProduto = itemView.findViewById<TextView>(R.id.preco_produto)!!

    /**
     * These options are shared by every bind: the placeholder image shows while loading and as the
     * fallback, and both original and transformed images are cached on disk.
     */
    private val requestOptions = RequestOptions()
        .placeholder(R.drawable.image_placeholder)
        .fallback(R.drawable.image_placeholder)
        .diskCacheStrategy(DiskCacheStrategy.ALL)

    init {
        itemView.setOnClickListener {
            itemClickListener.onItemClick(adapterPosition)
        }
    }

    /**
     * Looks up the price row whose Produto_codigo matches this product's codigo; if there is no
     * row or its valor is null, the result is 0.0, so the row shows zero.
     */
    private fun ProdutoSugerido.getPrecoTabela(): Double = TabelaPreco
        .get("Produto_codigo = ?", codigo)
        ?.valor_tabela_preco
        ?: 0.0

    fun setItem(produtoSugerido: ProdutoSugerido) {
        nomeProduto.text = produtoSugerido.descricao
        precoProduto.text = itemView.context.getString(R.string.valor_monetario_simples, produtoSugerido.getPrecoTabela())

        Glide.with(itemView.context)
            .load(GlideUrl(produtoSugerido.urlImagem, Security.autenticarFtp()))
            .apply(requestOptions)
            .into(foto)
    }

}
