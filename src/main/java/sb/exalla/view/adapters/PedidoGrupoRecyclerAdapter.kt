/*
 * Lists Grupo items by their description, alternating row backgrounds, and passes the tapped Grupo
 * to the selecionarGrupo callback. Its list is changed through clear, addAll and addItem, and each
 * of them redraws the whole list.
 */
package sb.exalla.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.model.Grupo
import sb.exalla.view.viewholders.PedidoGrupoViewHolder

class PedidoGrupoRecyclerAdapter(private val activity: Activity, private val selecionarGrupo: (grupo: Grupo) -> Unit) : RecyclerView.Adapter<PedidoGrupoViewHolder>() {
    private val listaGrupo = ArrayList<Grupo>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PedidoGrupoViewHolder {
        val layoutInflator = LayoutInflater.from(parent.context)
        //Le as informações do layout e associa os itens a classe
        val layout = layoutInflator.inflate(R.layout.catalogo_view_holder_layout, parent, false)
        return PedidoGrupoViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return listaGrupo.size
    }

    override fun onBindViewHolder(holder: PedidoGrupoViewHolder, position: Int) { //ligar a minha viewholder a um elemento
        val grupo = listaGrupo[position]
        holder.nomeGrupo.text = grupo.descricao
        // Even positions get list_alternation_color and odd positions get white, so row 0 is
        // coloured and row 1 is white.
        if (position % 2 == 1) {
            holder.nomeGrupo.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white))
        } else {
            holder.nomeGrupo.setBackgroundColor(ContextCompat.getColor(activity, R.color.list_alternation_color))
        }
        // The lambda captures this bind's grupo, so the click always reports the group shown in
        // the row.
        holder.itemView.setOnClickListener {
            selecionarGrupo(grupo)
        }
    }

    fun clear() {
        listaGrupo.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends to the current items; call clear first to replace them.
     */
    fun addAll(listaGrupo: List<Grupo>) {
        this.listaGrupo.addAll(listaGrupo)
        notifyDataSetChanged()
    }

    fun addItem(grupo: Grupo) {
        listaGrupo.add(grupo)
        // Adding one item redraws every row, not just the new position.
        notifyDataSetChanged()
    }

    fun containsItem(grupo: Grupo): Boolean {
        // Two groups match when their codigo is equal, whether or not they are the same instance
        // or otherwise equal.
        return listaGrupo.find { itemGrupo -> itemGrupo.codigo == grupo.codigo }?.let { true } ?: false
    }
}
