/*
 * Caches the views of a store row. All fields are public and this holder binds nothing, so the
 * adapter fills the texts and wires the share and map icons.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R

class LojaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val nomeLoja = itemView.findViewById<TextView>(R.id.nome_loja)!!
    val enderecoLoja = itemView.findViewById<TextView>(R.id.endereco_loja)!!
    val telefoneLoja = itemView.findViewById<TextView>(R.id.telefone_loja)!!
    val shareWhatsapp = itemView.findViewById<ImageView>(R.id.share_whatsapp)!!
    val mapView = itemView.findViewById<ImageView>(R.id.map_view)!!
}
