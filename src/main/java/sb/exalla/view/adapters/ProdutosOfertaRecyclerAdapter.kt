/*
 * Shows ItemPedido entries as offer rows in a RecyclerView. Items are appended one at a time
 * through addItem, and onBindViewHolder fills each row from the item at its position. The entity
 * loader and Glide request options are set in onCreateViewHolder, so binding depends on a holder
 * having been created first. Each row's plus and minus buttons change only the quantity text
 * field, never the bound item.
 */
package sb.exalla.view.adapters

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.ItemPedido
import sb.exalla.view.viewholders.ProdutosOfertaViewHolder

class ProdutosOfertaRecyclerAdapter(private val context: Context) : RecyclerView.Adapter<ProdutosOfertaViewHolder>()
{
    private val produtosList = ArrayList<ItemPedido>()
    private lateinit var entityLoader: ExallaEntityLoader
    private lateinit var requestOptions: RequestOptions

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProdutosOfertaViewHolder
    {
        // Both lateinit fields are assigned here and reassigned on every holder creation;
        // RecyclerView creates a holder before binding, so onBindViewHolder finds them set.
        entityLoader = SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader
        requestOptions = RequestOptions().placeholder(R.drawable.image_placeholder).fallback(R.drawable.image_placeholder)

        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.produto_oferta_view_holder_layout,
                     parent, false)

        return ProdutosOfertaViewHolder(view)
    }

    override fun getItemCount(): Int { return produtosList.count() }

    override fun onBindViewHolder(holder: ProdutosOfertaViewHolder, position: Int)
    {
        val produto: ItemPedido = produtosList[position]

        with(holder)
        {
            codigoProduto.text = produto.codigo
            novoPrecoProduto.text =
                context.getString(R.string.view_ofertamanualfragment_novo_preco,
                                  produto.valorBonificado)
            precoOriginalProduto.text = context.getString(R.string.valor_monetario_simples,
                                                          produto.preco_unitario_caixa)
            // Reuses the already formatted price text instead of formatting the same value a
            // second time.
            precoOriginalProdutoFoto.text = precoOriginalProduto.text
            produtoTitulo.text = produto.descricao
            unidadeProduto.text = produto.unidade

            addUnidade.setOnClickListener {
                // The field must hold an integer string, because toInt throws on anything else,
                // including blank text.
                val quantidadeProdutoAtual = quantidadeProduto.text.toString().toInt()
                quantidadeProduto.setText((quantidadeProdutoAtual + 1).toString())
            }

            remUnidade.setOnClickListener {
                val quantidadeProdutoAtual = quantidadeProduto.text.toString().toInt()
                // Decrements only above zero, so 1 becomes 0 but 0 stays 0, and the button never
                // makes the quantity negative.
                if (quantidadeProdutoAtual > 0) quantidadeProduto.setText((quantidadeProdutoAtual - 1).toString())
            }

            // The URL is wrapped with the headers returned by autenticarFtp, so each image request
            // carries them; the placeholder shows while loading and the fallback covers a null
            // URL.
            Glide.with(context)
                .load(GlideUrl(produto.urlImagem, entityLoader.autenticarFtp()))
                .apply(requestOptions)
                .into(fotoProduto)
        }
    }

    fun addItem(itemPedido: ItemPedido)
    {
        produtosList.add(itemPedido)
        // Redraws every row, not just the one appended.
        notifyDataSetChanged()
    }
}
