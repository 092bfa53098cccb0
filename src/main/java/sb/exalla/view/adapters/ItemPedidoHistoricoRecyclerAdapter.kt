/*
 * Shows the items of a stored order as a list without edit controls. Each row inflates one layout,
 * and its code, description, unit value and total come from an Item_pedido_cadastrado through
 * formatted string resources. Items only accumulate: both add methods append to the in-memory list
 * and then ask RecyclerView to redraw every row, and no method here removes them.
 */
package sb.exalla.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.model.Item_pedido_cadastrado
import sb.exalla.view.viewholders.ItemPedidoHistoricoViewHolder

class ItemPedidoHistoricoRecyclerAdapter(private val context: Context): RecyclerView.Adapter<ItemPedidoHistoricoViewHolder>() {
    /**
     * Backing list in display order, so an index in it equals the adapter position used in
     * onBindViewHolder.
     */
    private val itens = ArrayList<Item_pedido_cadastrado>()

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ItemPedidoHistoricoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_pedido_historico_view_holder_layout,
            parent,
            false
        )
        return ItemPedidoHistoricoViewHolder(view)
    }

    override fun getItemCount(): Int = itens.size

    override fun onBindViewHolder(holder: ItemPedidoHistoricoViewHolder, position: Int) {
        itens[position].apply {
            holder.codigoItem.text = context.getString(R.string.codigo_oferta, codigo_produto)
            holder.nomeProduto.text = descricao_produto
            // Both prices are converted to Double before formatting, so the string resource
            // receives a floating-point argument whatever numeric type the model holds.
            holder.valorUnitarioItem.text = context.getString(R.string.itenshistoricopedidodialog_valor_unitario, valor_preco_unitario.toDouble())
            holder.totalItem.text = context.getString(R.string.view_carrinhocompras_total, valor_preco_total.toDouble())
        }
    }

    fun addItem(itemPedido: Item_pedido_cadastrado) {
        this.itens.add(itemPedido)
        // A full redraw is requested even though only one row was appended.
        notifyDataSetChanged()
    }

    fun addAll(itemPedidoList: List<Item_pedido_cadastrado>) {
        this.itens.addAll(itemPedidoList)
        notifyDataSetChanged()
    }
}
