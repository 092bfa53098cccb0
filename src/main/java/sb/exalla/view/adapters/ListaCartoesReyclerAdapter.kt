/*
 * Lists saved cards, each drawn by a ListaCartoesViewHolder that is handed the removeItem callback
 * given at construction, so a removal request from a row goes out to the caller. The card list
 * itself changes only through clear, addAll, addItem and removeItem below.
 */
package sb.exalla.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.model.Cartao
import sb.exalla.view.viewholders.ListaCartoesViewHolder

class ListaCartoesReyclerAdapter(private val removeItem: (Cartao) -> Unit):
        RecyclerView.Adapter<ListaCartoesViewHolder>() {
    private val listaCartoes = ArrayList<Cartao>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListaCartoesViewHolder =
            LayoutInflater.from(parent.context).inflate(R.layout.lista_cartoes_view_holder_layout ,parent,false)
            .run { ListaCartoesViewHolder(this,removeItem) }

    override fun getItemCount(): Int = listaCartoes.size

    override fun onBindViewHolder(holder: ListaCartoesViewHolder, position: Int) {
        holder.setItem(listaCartoes[position])
    }

    fun clear(){
        listaCartoes.clear()
    }
    fun addAll(listaCartoes: List<Cartao>){
        this.listaCartoes.addAll(listaCartoes)
        notifyDataSetChanged()
    }

    fun addItem(cartao: Cartao) {
        this.listaCartoes.add(cartao)
        notifyDataSetChanged()
    }

    fun removeItem(cartao: Cartao) {
        // The index is looked up before removal, because afterwards the card is no longer found;
        // indexOf uses equals, so a card equal to one in the list matches.
        val position = listaCartoes.indexOf(cartao)
        this.listaCartoes.remove(cartao)
        // notifyItemRemoved announces just that one row, so RecyclerView can animate the removal.
        notifyItemRemoved(position)
    }
}
