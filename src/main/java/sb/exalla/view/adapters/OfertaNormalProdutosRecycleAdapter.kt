/*
 * Shows the products of one activated campaign in a RecyclerView and hands each row's rendering
 * and callbacks to ProdutosOfertaNormalViewHolder, together with the activity and the campaign.
 * The adapter owns its product list, which changes only through addItem, addAll and clear. It also
 * keeps every holder it has bound, so disableItemAlteration and enableItemAlteration can switch
 * the quantity field and the plus and minus buttons on rows that are already on screen.
 */
package sb.exalla.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Produto
import sb.exalla.view.viewholders.ProdutosOfertaNormalViewHolder

class OfertaNormalProdutosRecycleAdapter(
    private val selecionarProduto: () -> Unit,
    private val carregarProdutosMarca: (codMarca: String) -> Unit,
    private val activity: Activity,
    private val oferta: CampanhaAtivada
) : RecyclerView.Adapter<ProdutosOfertaNormalViewHolder>() {

    /**
     * Backing list: getItemCount returns its size, binding reads from it and itemPosition searches
     * it.
     */
    private val listaProdutos: ArrayList<Produto> = ArrayList()
    /**
     * A holder is appended on every bind and never removed, so a recycled holder can appear more
     * than once; the enable and disable loops walk every entry.
     */
    private val viewHolderList: ArrayList<RecyclerView.ViewHolder> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProdutosOfertaNormalViewHolder {
        return ProdutosOfertaNormalViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.produto_oferta_view_holder_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listaProdutos.size
    }

    override fun onBindViewHolder(holder: ProdutosOfertaNormalViewHolder, position: Int) {
        // Recording the holder here is what lets the alteration toggles reach this row later.
        viewHolderList.add(holder)
        holder.setItem(
            listaProdutos[position],
            carregarProdutosMarca,
            selecionarProduto,
            activity,
            oferta
        )
    }

    fun addItem(produto: Produto) {
        this.listaProdutos.add(produto)
        // After the add, lastIndex is the new item's position; with three items already present,
        // the insert is reported at index 3.
        notifyItemInserted(this.listaProdutos.lastIndex)
    }

    fun addAll(listProdutos: List<Produto>) {
        this.listaProdutos.addAll(listProdutos)
        notifyDataSetChanged()
    }

    fun clear() {
        this.listaProdutos.clear()
        notifyDataSetChanged()
    }

    /**
     * Only holders recorded so far are changed; rows bound after this call are not touched by it.
     */
    fun disableItemAlteration() {
        val size = this.viewHolderList.size
        for (i in 0 until size) {
            val viewHolder = viewHolderList[i]
            val itemView = viewHolder.itemView
            itemView.findViewById<EditText>(R.id.quantidade_produto)?.let { it.isEnabled = false }
            itemView.findViewById<ImageButton>(R.id.add_unidade)?.let { it.isEnabled = false }
            itemView.findViewById<ImageButton>(R.id.rem_unidade)?.let { it.isEnabled = false }
            // The background is swapped to the disabled drawable together with the enabled flag.
            itemView.findViewById<ImageButton>(R.id.add_unidade)?.let { it.setBackgroundResource(R.drawable.round_filled_disabled_color_button) }
            itemView.findViewById<ImageButton>(R.id.rem_unidade)?.let { it.setBackgroundResource(R.drawable.round_filled_disabled_color_button) }
        }
    }

    fun enableItemAlteration() {
        val size = this.viewHolderList.size
        for (i in 0 until size) {
            val viewHolder = viewHolderList[i]
            val itemView = viewHolder.itemView
            itemView.findViewById<EditText>(R.id.quantidade_produto)?.let { it.isEnabled = true }
            itemView.findViewById<ImageButton>(R.id.add_unidade)?.let { it.isEnabled = true }
            itemView.findViewById<ImageButton>(R.id.rem_unidade)?.let { it.isEnabled = true }
            itemView.findViewById<ImageButton>(R.id.add_unidade)?.let { it.setBackgroundResource(R.drawable.round_filled_primary_color_button) }
            itemView.findViewById<ImageButton>(R.id.rem_unidade)?.let { it.setBackgroundResource(R.drawable.round_filled_primary_color_button) }
        }
    }

    /**
     * The lookup uses Produto's equals and returns -1 when the product is not in the list.
     */
    fun itemPosition(produto: Produto): Int {
        return listaProdutos.indexOf(produto)
    }
}
