/*
 * Lists the items of a shopping cart in a RecyclerView, splitting them into a bonus section and a
 * regular-products section by the suffix of each item's code. Callers feed items through addItem,
 * addAll and clear, which change the backing list on the UI thread and then notify the adapter.
 * onBindViewHolder derives the section header, quantity, price colours and line total from each
 * ItemPedido. Edit and remove actions are not handled here: the popup menu passes the bound item
 * to the two callbacks given to the constructor.
 */
package sb.exalla.view.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import sb.exalla.R
import sb.exalla.model.ItemPedido
import sb.exalla.utils.ProdutoUtils
import sb.exalla.utils.Security
import sb.exalla.view.dialogs.DetalhesProdutoDialog
import sb.exalla.view.dialogs.FotosProdutoDialog
import sb.exalla.view.viewholders.ItemCarrinhoViewHolder

/**
 * The two lambdas receive the item whose popup menu entry was tapped. The adapter does not change
 * its own list when they run.
 */
class ItemCarrinhoRecyclerAdapter(
    private val activity: Activity,
    private val removerItemPedido: (ItemPedido) -> Unit,
    private val editarItemPedido: (ItemPedido) -> Unit
) : RecyclerView.Adapter<ItemCarrinhoViewHolder>() {
    /**
     * Only the three mutators below change this list, and each does so inside runOnUiThread, so
     * the list and the adapter notifications stay in step.
     */
    private val itemPedidoLista = ArrayList<ItemPedido>()
    /**
     * Shown in the image view until the Glide load finishes.
     */
    private val requestOptions = RequestOptions()
        .placeholder(R.drawable.image_placeholder)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemCarrinhoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.carrinho_item_card, parent, false)
        return ItemCarrinhoViewHolder(view)
    }

    override fun getItemCount(): Int = itemPedidoLista.size

    // Itens bonificados têm o código terminado em "S"
    private fun bonificado(itemPedido: ItemPedido) =
        itemPedido.codigo.substring(itemPedido.codigo.lastIndex) == "S"

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemCarrinhoViewHolder, position: Int) {
        // Rows are matched by codigo, not by identity, so two items with the same code would both
        // count as the start of a section.
        val itemPedido = itemPedidoLista[position]

        // first throws NoSuchElementException when the list has no bonus item. The catch then
        // hides the header, so a cart with only regular products shows no section header on any
        // row.
        try {
            val primeiroItemBonificado = itemPedidoLista.first { bonificado(it) }
            if (primeiroItemBonificado.codigo == itemPedido.codigo) {
                holder.nomeSecao.visibility = View.VISIBLE
            } else {
                // This runs only for rows that are not the first bonus item. If every item is a
                // bonus item, this also throws and the header is hidden.
                val primeiroItemNaoBonificado = itemPedidoLista.first { !bonificado(it) }
                if (primeiroItemNaoBonificado.codigo == itemPedido.codigo) {
                    holder.nomeSecao.visibility = View.VISIBLE
                } else {
                    holder.nomeSecao.visibility = View.GONE
                }
            }
        } catch (e: NoSuchElementException) {
            holder.nomeSecao.visibility = View.GONE
        }

        if (ProdutoUtils.possuiDesconto(ProdutoUtils.getItemPedidoAsProduto(itemPedido))) {
            holder.precoNovo.visibility = View.VISIBLE
        } else {
            holder.precoNovo.visibility = View.GONE
        }

        holder.precoNovo.text =
        ProdutoUtils.getTextoPrecoBonificado(
            ProdutoUtils.getItemPedidoAsProduto(itemPedido),
            activity
        )
        // Bonus rows show quantidadeBonificado as their quantity and the bonus badges. Regular
        // rows use quantidade and hide the badges.
        if (bonificado(itemPedido)) {
            holder.nomeSecao.text = holder.itemView.context.getString(R.string.view_carrinhocompras_secao_bonificados)
            holder.imageBoni.visibility = View.VISIBLE
            holder.tagBoni.visibility = View.VISIBLE
            holder.labelTagBoni.visibility = View.VISIBLE
            holder.quantidade.text = activity.getString(
                R.string.view_carrinhocompras_quantidade_unidade,
                itemPedido.quantidadeBonificado,
                itemPedido.unidade
            )
            } else {
                holder.nomeSecao.text = holder.itemView.context.getString(R.string.view_carrinhocompras_secao_produtos)
                holder.imageBoni.visibility = View.GONE
                holder.tagBoni.visibility = View.GONE
                holder.labelTagBoni.visibility = View.GONE
                holder.quantidade.text =
                    activity.getString(
                        R.string.view_carrinhocompras_quantidade_unidade,
                        itemPedido.quantidade,
                        itemPedido.unidade
                    )
            }

            // This block runs after the discount check above, so it decides the final visibility
            // of precoNovo. Equal sale and box prices mean no discount: the box price is shown in
            // green and precoNovo is hidden.
            if (itemPedido.preco_unitario_venda == itemPedido.preco_unitario_caixa) {
                holder.precoNovo.visibility = View.GONE
                val verde =
                    ContextCompat.getColor(holder.itemView.context, android.R.color.holo_green_dark)
                holder.precoAnterior.setTextColor(
                    verde
                )
                holder.precoAnterior.text = holder.itemView.context.getString(R.string.view_carrinhocompras_preco, itemPedido.preco_unitario_caixa)
                // The line total is quantity times unit price. For example, 3 bonus units at 10.0
                // give 30.0.
                if (bonificado(itemPedido)) {
                    holder.totalItem.text = activity.getString(
                        R.string.valor_monetario_simples,
                        itemPedido.quantidadeBonificado * itemPedido.preco_unitario_caixa
                    )
                } else {
                    holder.totalItem.text = activity.getString(
                        R.string.valor_monetario_simples,
                        itemPedido.quantidade * itemPedido.preco_unitario_caixa
                    )
                }
                // When the box price is 0.0, both texts are rewritten in the plain money format.
                // The total uses quantidade even for bonus rows, but it is 0 either way.
                if (itemPedido.preco_unitario_caixa == 0.0) {
                    holder.precoAnterior.text = holder.itemView.context.getString(R.string.valor_monetario_simples, itemPedido.preco_unitario_caixa)
                    holder.totalItem.text = activity.getString(
                        R.string.valor_monetario_simples,
                        itemPedido.quantidade * itemPedido.preco_unitario_caixa
                    )
                }
            } else {
                // Discounted row: the old box price is shown in red, and the total uses the sale
                // price. For example, 2 units at 8.5 give 17.0.
                holder.precoNovo.visibility = View.VISIBLE
                val vermelho = ContextCompat.getColor(holder.itemView.context, android.R.color.holo_red_dark)
                holder.precoAnterior.setTextColor(vermelho)
                if (bonificado(itemPedido)) {
                    holder.totalItem.text = activity.getString(
                        R.string.valor_monetario_simples,
                        itemPedido.quantidadeBonificado * itemPedido.preco_unitario_venda
                    )
                } else {
                    holder.totalItem.text = activity.getString(
                        R.string.valor_monetario_simples,
                        itemPedido.quantidade * itemPedido.preco_unitario_venda
                    )
                }
                holder.precoAnterior.text = holder.itemView.context.getString(R.string.view_carrinhocompras_preco_antigo, itemPedido.preco_unitario_caixa)
                // Shows the sale price together with desconto_maximo as a percentage. The "%" is
                // passed as a format argument rather than written in the string.
                holder.precoNovo.text = holder.itemView.context.getString(
                    R.string.view_carrinhocompras_novo_preco_desconto,
                    itemPedido.preco_unitario_venda,
                    itemPedido.desconto_maximo.toFloat(),
                    "%"
                )
                if (itemPedido.preco_unitario_venda == 0.0) {
                    holder.precoAnterior.text = holder.itemView.context
                        .getString(R.string.view_carrinhocompras_preco_antigo, itemPedido.preco_unitario_venda)
                }
                if (itemPedido.preco_unitario_venda == 0.0) {
                    holder.precoNovo.text = holder.itemView.context.getString(R.string
                        .view_carrinhocompras_novo_preco_desconto,
                        itemPedido.preco_unitario_venda,
                        itemPedido.desconto_maximo.toFloat(),
                        "%")
                }
            }



            // Views are recycled, so every text, visibility and listener is set again on each
            // bind.
            holder.descricaoProduto.text = itemPedido.descricao

            holder.descricaoProduto.setOnClickListener {
                DetalhesProdutoDialog(
                    activity,
                    itemPedido.codigo.replace(Regex("[S|N]"), "")
                ).show()
            }

            // Loads the image through a GlideUrl that carries the headers returned by
            // Security.autenticarFtp() together with the item's URL.
            Glide
                .with(activity)
                .load(
                    GlideUrl(itemPedido.urlImagem, Security.autenticarFtp())
                )
                .apply(requestOptions)
                .into(holder.fotoProduto)

            holder.fotoProduto.setOnClickListener {
                FotosProdutoDialog(holder.itemView.context, ProdutoUtils.getItemPedidoAsProduto(itemPedido)).show()
            }

            // A new popup menu is built on every bind, so its listener always refers to the item
            // currently bound to this row.
            val popupMenu = PopupMenu(activity, holder.menuBtn)
            popupMenu.menuInflater.inflate(R.menu.carrinho_compras_item_actions, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.editar_action -> {
                        editarItemPedido(itemPedido)
                        true
                    }
                    R.id.remover_action -> {
                        removerItemPedido(itemPedido)
                        true
                    }
                    else -> false
                }
            }

            holder.menuBtn.setOnClickListener {
                popupMenu.show()
            }
    }

    /**
     * Appends without checking codigo, unlike addAll, so an item already in the list can be added
     * a second time.
     */
    fun addItem(itemPedido: ItemPedido) {
        activity.runOnUiThread {
            itemPedidoLista.add(itemPedido)
            notifyItemInserted(itemPedidoLista.lastIndex)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addAll(listaItemPedido: List<ItemPedido>) {
        // Copies the argument before posting to the UI thread, so later changes to the caller's
        // list do not affect what gets added.
        val novosItens = listaItemPedido.toList()
        activity.runOnUiThread {
            // Entries whose codigo is already in the adapter are skipped. The check runs against
            // the list as it was before this call, so two new entries that share a code are both
            // added. The whole list is redrawn because the inserted positions are not tracked.
            itemPedidoLista.addAll(novosItens.filterNot { containsItem(it) })
            notifyDataSetChanged()
        }
    }

    /**
     * Compares only codigo, so a bonus variant and a regular variant of a product count as
     * different items.
     */
    fun containsItem(itemPedido: ItemPedido) =
        itemPedidoLista.any { it.codigo == itemPedido.codigo }

    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        // Empties the list and redraws. An empty list gives getItemCount 0, so no rows are bound.
        activity.runOnUiThread {
            itemPedidoLista.clear()
            notifyDataSetChanged()
        }
    }
}
