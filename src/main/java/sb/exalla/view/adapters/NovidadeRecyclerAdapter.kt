/*
 * Shows publication cards from a list of Serializable items. Each NovidadeViewHolder is created
 * with the three callbacks given to the constructor, and rows are bound through setItem. Items are
 * appended or cleared, and each change is followed by a full notifyDataSetChanged.
 */
package sb.exalla.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import sb.exalla.R
import sb.exalla.view.viewholders.NovidadeViewHolder

/**
 * Each callback receives an item typed only as Serializable, and compartilhar also receives an
 * ImageView.
 */
class NovidadeRecyclerAdapter(
        private val verProdutosNovidade: (Serializable) -> Unit,
        private val verDetalhesPublicacao: (Serializable) -> Unit,
        private val compartilhar: (Serializable, ImageView) -> Unit)
    : RecyclerView.Adapter<NovidadeViewHolder>() {

    /**
     * Because elements are typed as Serializable, any serializable object can be added, and how it
     * is displayed is left entirely to the holder.
     */
    private val listaPublicacao = ArrayList<Serializable>()

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): NovidadeViewHolder {
        val convertView = LayoutInflater.from(parent.context).inflate(
                R.layout.publicacao_card_item, parent, false)
        return NovidadeViewHolder(convertView,
                verProdutosNovidade, verDetalhesPublicacao, compartilhar)
    }

    override fun getItemCount() = listaPublicacao.size

    override fun onBindViewHolder(holder: NovidadeViewHolder, position: Int) {
        holder.setItem(listaPublicacao[position])
    }

    fun addItem(obj: Serializable) {
        listaPublicacao.add(obj)
        notifyDataSetChanged()
    }

    fun addAll(objList: List<Serializable>) {
        listaPublicacao.addAll(objList)
        notifyDataSetChanged()
    }

    /**
     * Calling clear and then addAll replaces the contents, with a full refresh after each call.
     */
    fun clear() {
        listaPublicacao.clear()
        notifyDataSetChanged()
    }
}
