/*
 * Holds notification publications for a RecyclerView. Rows are inflated from notificacao_card_item
 * and filled through the holder's setItem. Callers add or clear items, and every change triggers a
 * full notifyDataSetChanged rather than a ranged update.
 */
package sb.exalla.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.Publicacao
import sb.exalla.view.viewholders.NotificacaoViewHolder

class NotificacaoRecyclerAdapter(private val itemClickListener: ItemClickListener)
    : RecyclerView.Adapter<NotificacaoViewHolder>() {

    private val listaNotificacao = ArrayList<Publicacao>()

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): NotificacaoViewHolder {
        val convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.notificacao_card_item, parent, false)
        // Every holder receives the same listener instance that was passed to the adapter.
        return NotificacaoViewHolder(convertView, itemClickListener)
    }

    override fun getItemCount() = listaNotificacao.size

    override fun onBindViewHolder(holder: NotificacaoViewHolder, position: Int) {
        holder.setItem(listaNotificacao[position])
    }

    fun clear() {
        listaNotificacao.clear()
        notifyDataSetChanged()
    }

    fun addItem(publicacao: Publicacao) {
        listaNotificacao.add(publicacao)
        notifyDataSetChanged()
    }

    fun addAll(listaPublicacao: List<Publicacao>) {
        listaNotificacao.addAll(listaPublicacao)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 until itemCount.
     */
    fun itemAt(position: Int) = listaNotificacao[position]

    /**
     * Returns the live backing list, so changes made through it bypass notifyDataSetChanged.
     */
    fun itemList() = listaNotificacao
}
