/*
 * Shows delivery addresses as a list to pick from. It reuses the address layout and view holder,
 * hides the action view, and makes the whole row clickable, reporting the row's index to the
 * ItemClickListener. getItemAtPosition maps such an index back to its EnderecoEntrega.
 */
package sb.exalla.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.EnderecoEntrega
import sb.exalla.view.viewholders.ListaEnderecoViewHolder

class ListaEnderecosPedidoRecyclerAdapter(private val onItemClickListener: ItemClickListener): RecyclerView.Adapter<ListaEnderecoViewHolder>() {
    private val listaEnderecos = ArrayList<EnderecoEntrega>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListaEnderecoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.endereco_cliente_view_holder_layout,
                parent,
                false
        )
        return ListaEnderecoViewHolder(view)
    }

    override fun getItemCount(): Int = listaEnderecos.size

    override fun onBindViewHolder(holder: ListaEnderecoViewHolder, position: Int) {
        holder.setItem(listaEnderecos[position])
        // Hidden because this adapter wires no menu to the action view.
        holder.acoes.visibility = View.GONE
        holder.itemView.setOnClickListener {
            // The listener receives the position captured at bind time, not the address itself.
            onItemClickListener.onItemClick(position)
        }
    }

    fun addAll(enderecos: List<EnderecoEntrega>) {
        listaEnderecos.addAll(enderecos)
        notifyDataSetChanged()
    }

    fun getItemAtPosition(position: Int): EnderecoEntrega = listaEnderecos[position]
}
