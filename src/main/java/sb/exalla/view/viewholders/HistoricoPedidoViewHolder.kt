/*
 * Caches the views of one order-history row so an adapter can fill them without repeated lookups:
 * NF-e, order date, order value, status with its progress bar, options icon, payment method and
 * value label.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R

class HistoricoPedidoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val valorPedNfe: TextView = itemView.findViewById<TextView>(R.id.valor_ped_nfe)!!
    val valorDataPedido: TextView = itemView.findViewById<TextView>(R.id.valor_data_pedido)!!
    val valorPedido: TextView = itemView.findViewById<TextView>(R.id.valor_valor_pedido)!!
    val situacaoPedido: TextView = itemView.findViewById<TextView>(R.id.situacao_pedido)!!
    val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.situacao_pedido_progresso)!!
    val opcoes: ImageView = itemView.findViewById<ImageView>(R.id.opcoes)!!
    val formaPgto: TextView = itemView.findViewById<TextView>(R.id.forma_pgto)!!
    /**
     * Unlike the fields above, this lookup has no !!, so a layout without valor_label is not
     * rejected when the holder is built.
     */
    val valorLabel = itemView.findViewById<TextView>(R.id.valor_label)

}
