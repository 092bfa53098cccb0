/*
 * Shows one saved card row and offers its removal through a popup menu. The menu is built once per
 * holder. Each setItem call fills the holder's name, expiry, brand and number views and rewires
 * the menu so that choosing remove passes the currently bound Cartao to removeItem.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.model.Cartao

class ListaCartoesViewHolder(
    itemView: View,
    private val removeItem: (Cartao) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    /* Propriedades importantes
    ---------------------------------------------------------------------------------------------------------------- */
    private val portador = itemView.findViewById<TextView>(R.id.nome_portador)
    private val vencimento = itemView.findViewById<TextView>(R.id.vencimento)
    private val bandeira = itemView.findViewById<TextView>(R.id.bandeira)
    private val finalCartao = itemView.findViewById<TextView>(R.id.final_cartao)
    private val acoes = itemView.findViewById<ImageView>(R.id.actions)
    /**
     * The menu is anchored to the actions icon, and init inflates its items a single time per
     * holder.
     */
    private val popupMenu: PopupMenu = PopupMenu(itemView.context, acoes)

    init {
        popupMenu.menuInflater.inflate(R.menu.lista_cartoes_view_holder_menu_action, popupMenu.menu)
    }

    /* Público - Composição do item
    ---------------------------------------------------------------------------------------------------------------- */
    fun setItem(cartao: Cartao) {
        portador.text = cartao.nomePortador

        val mesVenc = cartao.mesVenc
        val anoVenc = cartao.anoVenc
        // Month and year are passed, in that order, as the two arguments of the
        // view_listacartoesfragment_data_venc format string.
        vencimento.text = itemView.context.getString(R.string.view_listacartoesfragment_data_venc, mesVenc, anoVenc)

        bandeira.text = cartao.bandeira
        finalCartao.text = cartao.numero

        /* Listeners utilizados nos componentes
        ------------------------------------------------------------------------------------------------------------ */
        acoes.setOnClickListener {
            popupMenu.show()
        }

        // Replaced on every bind so the lambda captures the current cartao. Returning true marks
        // remove as handled, and any other item returns false.
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.remove -> {
                    removeItem(cartao)
                    true
                }
                else -> false
            }
        }
    }
}
