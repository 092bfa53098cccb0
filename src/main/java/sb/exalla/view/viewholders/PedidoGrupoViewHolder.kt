/*
 * ViewHolder for a group header row that caches the group-name TextView. The !! throws at
 * construction if that view is missing.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R

class PedidoGrupoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    val nomeGrupo = itemView.findViewById<TextView>(R.id.nome_grupo)!!

}
