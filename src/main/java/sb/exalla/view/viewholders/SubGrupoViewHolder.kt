/*
 * Holds the subgroup name TextView of a row, and construction fails if the layout lacks it.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R

class SubGrupoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val nomeSubGrupo = itemView.findViewById<TextView>(R.id.nome_subgrupo)!!

}
