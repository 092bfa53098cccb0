/*
 * Shows Cep entries, handing each view holder the shared ItemClickListener from the constructor.
 * addItem and addAll append, setData replaces the whole list, and clear empties it, each followed
 * by a full redraw. getItemAt returns the Cep at a position for callers that work with indices.
 */
package sb.exalla.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.Cep
import sb.exalla.view.viewholders.ListaCepViewHolder

class ListaCepRecyclerAdapter(private val itemClickListener: ItemClickListener): RecyclerView.Adapter<ListaCepViewHolder>() {
    private val listaCeps = ArrayList<Cep>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListaCepViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.listacep_viewholder_layout,parent,false)
        return ListaCepViewHolder(view,itemClickListener)
    }

    override fun getItemCount(): Int = listaCeps.size

    override fun onBindViewHolder(holder: ListaCepViewHolder, position: Int) {
        holder.setItem(listaCeps[position])
    }

    fun addItem(cep: Cep) {
        listaCeps.add(cep)
        notifyDataSetChanged()
    }

    fun addAll(listaCep: List<Cep>) {
        listaCeps.addAll(listaCep)
        notifyDataSetChanged()
    }

    fun clear() {
        listaCeps.clear()
        notifyDataSetChanged()
    }

    /**
     * Clears and refills in one call, so replacing the contents triggers a single redraw instead
     * of two.
     */
    fun setData(listaCep: List<Cep>) {
        listaCeps.clear()
        listaCeps.addAll(listaCep)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getItemAt(position: Int): Cep = listaCeps[position]
}
