/*
 * Caches the name, total, code and unit-value views of one item row in an order's history. None of
 * the lookups use !!, so a missing id surfaces only when that field is used.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R

class ItemPedidoHistoricoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val nomeProduto = itemView.findViewById<TextView>(R.id.nome_produto)
    val totalItem = itemView.findViewById<TextView>(R.id.total_item)
    val codigoItem = itemView.findViewById<TextView>(R.id.codigo_item)
    val valorUnitarioItem = itemView.findViewById<TextView>(R.id.valor_unitario_item)

}
