/*
 * Lists suggested products in a RecyclerView, handing each view holder the add and remove
 * callbacks, which take a product and an Int. Data only enters through addAll, which appends to
 * the held list and redraws the whole list.
 */
package sb.exalla.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.model.ProdutoSugerido
import sb.exalla.view.viewholders.ProdutoSugeridosViewHolder

class AdicionarProdutoSugeridoRecyclerAdapter(
        private val addProduto: (ProdutoSugerido, Int) -> Unit,
        private val remProduto: (ProdutoSugerido, Int) -> Unit
        ) :
        RecyclerView.Adapter<ProdutoSugeridosViewHolder>(){

    private val listaProdutosSugeridos = ArrayList<ProdutoSugerido>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProdutoSugeridosViewHolder {
        val mView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.adicionar_produto_viewholder_layout,
                parent,
                false
            )
        // The same two callbacks are shared by every holder created.
        return ProdutoSugeridosViewHolder(mView, addProduto, remProduto)

    }

    override fun getItemCount(): Int {

        return listaProdutosSugeridos.size

    }

    override fun onBindViewHolder(holder: ProdutoSugeridosViewHolder, position: Int) {
        holder.setItem(listaProdutosSugeridos[position])
    }

    /**
     * Appends rather than replaces, so calling it twice shows duplicates.
     */
    fun addAll(listaProdutosSugeridos: List<ProdutoSugerido>) {
        this.listaProdutosSugeridos.addAll(listaProdutosSugeridos)
        notifyDataSetChanged()
    }
}
