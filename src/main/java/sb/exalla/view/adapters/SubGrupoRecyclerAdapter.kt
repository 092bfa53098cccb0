/*
 * Lists sub-groups as labelled rows with backgrounds that alternate between white and
 * list_alternation_color. A tapped row calls itemClick with its SubGrupo. Rows are appended one at
 * a time with addItem, and each append is followed by a full redraw.
 */
package sb.exalla.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R
import sb.exalla.model.SubGrupo
import sb.exalla.view.viewholders.SubGrupoViewHolder

class SubGrupoRecyclerAdapter(
    private val activity: Activity,
    private val itemClick: (SubGrupo) -> Unit
) : RecyclerView.Adapter<SubGrupoViewHolder>(){

    private val listaSubGrupo = mutableListOf<SubGrupo>()
    /**
     * Shared by all binds and not tied to a position: it flips after every onBindViewHolder call,
     * so a row's shade depends on how many binds ran before it. For example, binding positions 0,
     * 1 and 2 gives white, alternate, white. Rebinding 1 alone afterwards gives alternate.
     */
    private var colorAlternation = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubGrupoViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.subgrupo_viewholder_layout, parent, false)
        return SubGrupoViewHolder(v)
    }

    override fun getItemCount(): Int {
        return listaSubGrupo.size
    }

    override fun onBindViewHolder(holder: SubGrupoViewHolder, position: Int) {

        val subGrupo = listaSubGrupo[position]

        holder.nomeSubGrupo.text = activity.getString(R.string.view_produtoscatalogofragment_subgrupo_label, subGrupo.descricao)

        if (colorAlternation) {
            holder.nomeSubGrupo.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    android.R.color.white
                )
            )
        } else {
            holder.nomeSubGrupo.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.list_alternation_color
                )
            )
        }

        colorAlternation = !colorAlternation

        holder.nomeSubGrupo.setOnClickListener {
            itemClick(subGrupo)
        }

    }

    fun addItem(subGrupo : SubGrupo){
        listaSubGrupo.add(subGrupo)
        notifyDataSetChanged()
    }

    fun clear(){
        // Empties the backing list; the view is redrawn on the next addItem, which calls
        // notifyDataSetChanged.
        listaSubGrupo.clear()
    }
}
