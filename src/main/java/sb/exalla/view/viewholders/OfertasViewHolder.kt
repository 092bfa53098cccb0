/*
 * Caches an offer row's views, all public and bound by the adapter. Unlike the other holders these
 * lookups lack !!, so a missing id fails only where the field is used.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R

class OfertasViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val titulo = itemView.findViewById<TextView>(R.id.titulo)
    val codigo = itemView.findViewById<TextView>(R.id.codigo)
    val descricao = itemView.findViewById<TextView>(R.id.descricao)
    val subDescricao = itemView.findViewById<TextView>(R.id.subDescricao)
    val container = itemView.findViewById<RelativeLayout>(R.id.rootView)
}
