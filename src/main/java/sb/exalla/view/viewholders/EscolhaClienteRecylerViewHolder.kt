/*
 * Binds a client's nome_fantasia and cpf_cliente into a list row and forwards taps to the
 * ItemClickListener as the row's adapter position.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.ListaCliente

class EscolhaClienteRecylerViewHolder(itemView: View, private val itemClickListener: ItemClickListener): RecyclerView.ViewHolder(itemView), View.OnClickListener {

    override fun onClick(view: View?) {
        // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder is no longer bound, so
        // the listener can receive -1.
        itemClickListener.onItemClick(adapterPosition)
    }

    fun insertData(cliente: ListaCliente) {
        itemView.setOnClickListener(this)

        itemView.findViewById<TextView>(R.id.cliente_nome_fantasia).text = cliente.nome_fantasia
        itemView.findViewById<TextView>(R.id.cliente_cpf_cnpj).text = cliente.cpf_cliente
    }


}
