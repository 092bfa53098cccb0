/*
 * Binds one Cep record into a RecyclerView row with three text fields, and reports taps on the row
 * to the supplied ItemClickListener by position.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.Cep

class ListaCepViewHolder(itemView: View, itemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(itemView) {

    private val cepValue = itemView.findViewById<TextView>(R.id.cep_value)
    private val bairroValue = itemView.findViewById<TextView>(R.id.bairro_value)
    private val complementoValue = itemView.findViewById<TextView>(R.id.complemento_value)

    /**
     * The listener is registered once per holder and reads layoutPosition only when tapped, so it
     * reports whichever row the holder is bound to at that moment.
     */
    init {
        itemView.setOnClickListener {
            itemClickListener.onItemClick(layoutPosition)
        }
    }

    fun setItem(cep: Cep) {
        this.cepValue.text = cep.numero
        this.bairroValue.text = cep.bairro
        this.complementoValue.text = cep.complemento
    }
}
