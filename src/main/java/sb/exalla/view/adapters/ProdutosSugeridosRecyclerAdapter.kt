/*
 * Shows suggested products in a RecyclerView and hands one shared ItemClickListener to every
 * holder it creates, so clicks go back to the owner. clear empties the list and addItem or addAll
 * extend it; each change triggers a full redraw.
 */
package sb.exalla.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.ProdutoSugerido
import sb.exalla.view.viewholders.ProdutosSugeridosViewHolder

class ProdutosSugeridosRecyclerAdapter(
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<ProdutosSugeridosViewHolder>() {

    private val listaProdutosSugeridos = mutableListOf<ProdutoSugerido>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProdutosSugeridosViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.produtos_sugeridos_view_holder, parent, false)
        // The listener is passed at creation rather than at bind, so a recycled holder keeps the
        // same listener for every item it shows.
        return ProdutosSugeridosViewHolder(v, itemClickListener)
    }

    override fun getItemCount(): Int {
        return listaProdutosSugeridos.size
    }

    override fun onBindViewHolder(holder: ProdutosSugeridosViewHolder, position: Int) {
        val produtoSugerido = listaProdutosSugeridos[position]

        holder.setItem(produtoSugerido)
    }

    fun clear() {
        listaProdutosSugeridos.clear()
        notifyDataSetChanged()
    }

    fun addItem(produtoSugerido: ProdutoSugerido) {
        listaProdutosSugeridos.add(produtoSugerido)
        notifyDataSetChanged()
    }

    fun addAll(listaProdutosSugeridos: List<ProdutoSugerido>) {
        // Appends after the existing entries; to replace the contents, call clear first.
        this.listaProdutosSugeridos.addAll(listaProdutosSugeridos)
        notifyDataSetChanged()
    }
}
