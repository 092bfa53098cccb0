/*
 * Lists delivery addresses, each row with a popup menu whose remove and edit entries pass that
 * row's EnderecoEntrega to the two callbacks given at construction. Choosing a menu entry does not
 * change the list here. The list changes only through addItem, addAll, removeItem and clear, which
 * the caller drives.
 */
package sb.exalla.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.model.EnderecoEntrega
import sb.exalla.view.viewholders.ListaEnderecoViewHolder

class ListaEnderecoRecyclerAdapter(
        private val context: Context,
        private val removerEndereco: (EnderecoEntrega) -> Unit,
        private val editarEndereco: (EnderecoEntrega) -> Unit
): RecyclerView.Adapter<ListaEnderecoViewHolder>() {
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
        // A new PopupMenu is built on every bind and anchored to the row's acoes view, so it opens
        // next to that view.
        val popupMenu = PopupMenu(context, holder.acoes)
        popupMenu.menuInflater.inflate(R.menu.enderecos_actions_menu, popupMenu.menu)


        // Setting the listener again on each bind replaces the one left by an earlier row when the
        // holder is recycled.
        holder.acoes.setOnClickListener {
            popupMenu.show()
        }
        // Returning true marks the menu click as handled. Any item id other than the two actions
        // returns false.
        popupMenu.setOnMenuItemClickListener {
            when(it.itemId){
                R.id.remover_action -> {
                    // Only hands the address to the caller; removal from this list happens when
                    // the caller calls removeItem.
                    removerEndereco(listaEnderecos[position])
                    return@setOnMenuItemClickListener true
                }
                R.id.editar_action -> {
                    editarEndereco(listaEnderecos[position])
                    return@setOnMenuItemClickListener true
                }
                else -> {
                    return@setOnMenuItemClickListener false
                }
            }
        }
    }
    
    fun addItem(endereco: EnderecoEntrega) {
        listaEnderecos.add(endereco)
        // Appending affects only the last index, so only that row is announced as inserted, e.g. a
        // list of 3 reports an insert at index 3.
        notifyItemInserted(listaEnderecos.lastIndex)
    }

    fun addAll(enderecoList: List<EnderecoEntrega>) {
        listaEnderecos.addAll(enderecoList)
        notifyDataSetChanged()
    }

    fun removeItem(endereco: EnderecoEntrega) {
        // remove drops the first element equal to endereco and does nothing if none matches, but
        // the full redraw still runs.
        listaEnderecos.remove(endereco)
        notifyDataSetChanged()
    }

    fun clear(){
        listaEnderecos.clear()
        notifyDataSetChanged()
    }
}
