/*
 * Binds one product row into a ProdutoViewHolder when run. It takes the product at the given
 * position and its order item from the adapter, and fills the texts, price box, badges and stock
 * controls. It then installs listeners that receive this binding and the product, and loads the
 * photo. Later blocks overwrite earlier ones on the same views, so their order decides what is
 * shown. Because it touches views, it has to run on the UI thread.
 */
package sb.exalla.view.adapters

import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import sb.exalla.R
import sb.exalla.model.ItemPedido
import sb.exalla.model.PrecoEscalonado
import sb.exalla.model.Produto
import sb.exalla.view.viewholders.ProdutoViewHolder

class ListaProdutoBinding(val adapter: ListaProdutoRecyclerAdapter,
                                   private val position: Int,
                                   val holder: ProdutoViewHolder) : Runnable {

    override fun run() {
        // position must still be a valid index into listaProduto when run executes.
        val produto = adapter.listaProduto[position]
        // Null when the product has no order item yet; the quantity and total then fall back to 0.
        val itemPedido = adapter.getComoItemPedido(produto)

        holder.titulo.text = produto.descricao
        holder.titulo.setOnClickListener(ListaProdutoRecyclerAdapterOnBindViewHolderClosure1x1(this, produto))

        holder.marca.text = produto.marca

        // Recycled holders keep their earlier state, so the bonus views are hidden again on every
        // bind.
        holder.imageViewBonificacao.visibility = View.GONE
        holder.quantidadeBonificada.visibility = View.GONE

        //se o preço com desconto for igual ao preço de venda
        //não é necessário mostrar a caixa de desconto
        if (adapter.getPrecoComDesconto(produto) == adapter.precoUnitarioTabela(produto)) {
            // Without a discount, only the table price is shown, in green.
            holder.valorDesconto.visibility = View.GONE
            holder.precoBase.setTextColor(ContextCompat.getColor(holder.itemView.context,
                    android.R.color.holo_green_dark))
            holder.precoBase.text = adapter.activity.getString(R.string.valor_monetario_simples,
                    adapter.precoUnitarioTabela(produto))
        } else {
            // With a discount, the table price is shown in red as the old price, and the discount
            // box shows the new price and desconto_maximo with a percent sign.
            holder.precoBase.setTextColor(ContextCompat.getColor(holder.itemView.context,
                    android.R.color.holo_red_dark))
            holder.valorDesconto.visibility = View.VISIBLE
            holder.precoBase.text = adapter.activity.getString(
                    R.string.view_carrinhocompras_preco_antigo,
                    adapter.precoUnitarioTabela(produto))
            holder.valorDesconto.text = adapter.activity.getString(
                    R.string.view_carrinhocompras_novo_preco_desconto,
                    adapter.getPrecoComDesconto(produto),
                    produto.desconto_maximo.toFloat(),
                    "%")
            // This is the item's unit price times its quantity, or 0 without an item; it is
            // replaced below whenever getPrecoComDesconto is not null.
            holder.precoTotalItem.text = adapter.activity.getString(
                    R.string.valor_monetario_simples,
                    itemPedido?.let { (it.preco_unitario_venda * it.quantidade).toFloat() } ?: 0f)

        }

        holder.quantidadePedida.setText(itemPedido?.quantidade?.toString() ?: "0")

        if (produto.encarte) {
            holder.badgeEncarte.visibility = View.VISIBLE
        } else {
            holder.badgeEncarte.visibility = View.INVISIBLE
        }

        holder.marca.setOnClickListener(ListaProdutoRecyclerAdapterOnBindViewHolderClosure1x2(this, produto))

        adapter.setImagePromoVisibility(holder, produto)

        val precoComDesconto = adapter.getPrecoComDesconto(produto)
        if (precoComDesconto != null) {
            // The quantity text was just set to the item's quantity or "0", so it parses as an
            // Int. For example, quantity 3 at a discounted price of 2.5 shows 7.5. The quantity
            // listeners capture this price at bind time.
            holder.precoTotalItem.text = adapter.activity.getString(R.string.valor_monetario_simples,
                    holder.quantidadePedida.text.toString().toInt() * precoComDesconto)
            holder.adicionarQuantidadeItemPedido.setOnClickListener(
                    ListaProdutoRecyclerAdapterOnBindViewHolderSpecialInlinedLetLambda1x1(precoComDesconto, this, produto, itemPedido))
            holder.removerQuantidadeItemPedido.setOnClickListener(
                    ListaProdutoRecyclerAdapterOnBindViewHolderSpecialInlinedLetLambda1x2(precoComDesconto, this, produto, itemPedido))
            holder.quantidadePedida.setOnEditorActionListener(
                    ListaProdutoRecyclerAdapterOnBindViewHolderSpecialInlinedLetLambda1x3(precoComDesconto, this, produto, itemPedido))
            holder.quantidadePedida.setOnFocusChangeListener(
                    ListaProdutoRecyclerAdapterOnBindViewHolderSpecialInlinedLetLambda1x4(precoComDesconto, this, produto, itemPedido))
        }

        adapter.iconeProdutoFavorito(produto, holder.favBtn)

        holder.favBtn.setOnClickListener(ListaProdutoRecyclerAdapterOnBindViewHolderClosure1x4(this, produto))

        // This second check is the one that counts: a product without encarte ends up GONE, not
        // the INVISIBLE set earlier.
        if (produto.encarte) {
            holder.badgeEncarte.visibility = View.VISIBLE
        } else {
            holder.badgeEncarte.visibility = View.GONE
        }

        // This runs one database query per bound row. The badge shows when any tiered price exists
        // for the product's codigo.
        if (PrecoEscalonado.get("produto_id = ?", produto.codigo) != null) {
            holder.badgeEscalonado.visibility = View.VISIBLE
        } else {
            holder.badgeEscalonado.visibility = View.GONE
        }

        // Stock is compared as text with "0". When it is out of stock, the quantity controls are
        // hidden, the notify button is shown and the stock forecast replaces the price text set
        // above.
        if (produto.estoque == "0") {
            holder.quantidadePedida.visibility = View.GONE
            holder.adicionarQuantidadeItemPedido.visibility = View.GONE
            holder.removerQuantidadeItemPedido.visibility = View.GONE
            holder.btnAviseme.visibility = View.VISIBLE
            holder.precoBase.text = produto.previsaoEstoque
            holder.valorDesconto.visibility = View.GONE
        } else {
            holder.quantidadePedida.visibility = View.VISIBLE
            holder.adicionarQuantidadeItemPedido.visibility = View.VISIBLE
            holder.removerQuantidadeItemPedido.visibility = View.VISIBLE
            holder.btnAviseme.visibility = View.GONE
        }

        holder.btnAviseme.text = if (produto.avisame)
            holder.itemView.context.getString(R.string.view_produtoscatalogofragment_btn_aviseme)
        else
            holder.itemView.context.getString(R.string.view_produtoscatalogofragment_btn_nao_aviseme)

        holder.btnAviseme.setOnClickListener(ListaProdutoRecyclerAdapterOnBindViewHolderClosure1x5(this, produto))

        holder.foto.setOnClickListener(ListaProdutoRecyclerAdapterOnBindViewHolderClosure1x6(this, produto))

        // GlideUrl sends the headers from autenticarFtp with the image request.
        // Glide.with(activity) ties the load to the activity's lifecycle.
        Glide
                .with(adapter.activity)
                .load(GlideUrl(produto.getUrlImagem(), adapter.exallaEntityLoader.autenticarFtp()))
                .apply(adapter.requestOptions)
                .into(holder.foto)
    }
}
