/*
 * Shows activated campaigns as flyer-style rows, each with a title, a description and a caption
 * that fall back to other fields or a fixed text when blank. The campaign code is appended to the
 * title in smaller, recoloured text, and row backgrounds alternate by position. A click reports
 * the row's position to the ItemClickListener. The list given to the constructor is changed in
 * place by addItem, addAll and clear, and each of them triggers a full refresh.
 */
package sb.exalla.view.adapters

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.CampanhaAtivada
import sb.exalla.view.viewholders.OfertasViewHolder

class OfertasFolhetoAdapter(
    private val ofertasList: ArrayList<CampanhaAtivada>,
    private val itemClickListener: ItemClickListener,
    private val context: Context
) :
    RecyclerView.Adapter<OfertasViewHolder>() {

    private lateinit var entityLoader: ExallaEntityLoader

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfertasViewHolder {
        // Reassigned on every holder creation by looking up "entityLoader" in the application IoC
        // container; the cast throws if that entry has a different type.
        this.entityLoader = SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader
        return OfertasViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.ofertas_folheto_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return this.ofertasList.size
    }

    override fun onBindViewHolder(holder: OfertasViewHolder, position: Int) {
        val oferta = this.ofertasList[position]
        this.setItemClick(holder.itemView, position)
        this.setBackgroundColor(holder.container, position)
        // The title falls back to descricao when descricaoTitulo is null or blank.
        val descricaoTitulo = if (oferta.descricaoTitulo.isNullOrBlank()) oferta.descricao else oferta.descricaoTitulo

        //se a descricaoFoto for nula ou em branco, usamos a descricaoAtiv
        val descricao = if (oferta.descricaoFoto.isNullOrBlank()) oferta.descricaoAtiv else oferta.descricaoFoto
        // A fixed promotional caption is used when descricaoLimite is null or blank.
        val legenda =
            if (oferta.descricaoLimite.isNullOrBlank()) "Aproveite! Oferta por tempo limitado." else oferta.descricaoLimite

        // The !! throws if both title fields are null. For a title "Promo" and codigoBon 12 the
        // text becomes "Promo COD: 12".
        holder.titulo.text = this.formatDescription(descricaoTitulo!!, String.format("COD: %s", oferta.codigoBon))
        holder.descricao.text = descricao
        holder.subDescricao.text = legenda
    }

    private fun setItemClick(itemView: View, position: Int) {
        // The position is captured at bind time, and that index is the one sent to the listener.
        itemView.setOnClickListener {
            this.itemClickListener.onItemClick(position)
        }
    }

    /**
     * Even positions, starting at 0, get list_alternation_color and odd positions get
     * colorContrast, so position 1 uses colorContrast.
     */
    private fun setBackgroundColor(container: RelativeLayout, position: Int) {
        if (this.isPar(position)) {
            val cor = ContextCompat.getColor(this.context, R.color.list_alternation_color)
            container.setBackgroundColor(cor)
        } else {
            val cor = ContextCompat.getColor(this.context, R.color.colorContrast)
            container.setBackgroundColor(cor)
        }
    }

    private fun formatDescription(descricao: String, codigo: String): SpannableStringBuilder {
        val sizeSpam = RelativeSizeSpan(0.6f)
        val spannableString = SpannableStringBuilder("$descricao $codigo")
        val color = ContextCompat.getColor(this.context, R.color.textColorPrimaryVariante)
        // indexOf finds the first match, so if the description already contains the code text, the
        // spans land there. For "Promo COD: 7" the range is 6 to 12, shown at 60% size in the
        // variant colour.
        val From = spannableString.indexOf(codigo)
        val To = spannableString.indexOf(codigo) + codigo.length
        spannableString.setSpan(sizeSpam, From, To, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(color), From, To, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Any change triggers a full rebind instead of a single-item insert.
     */
    fun addItem(campanhaAtivada: CampanhaAtivada) {
        this.ofertasList.add(campanhaAtivada)
        notifyDataSetChanged()
    }

    fun addAll(listaCampanhas: List<CampanhaAtivada>) {
        this.ofertasList.addAll(listaCampanhas)
        notifyDataSetChanged()
    }

    fun clear() {
        this.ofertasList.clear()
        notifyDataSetChanged()
    }

    private fun isPar(value: Int): Boolean {
        return value % 2 == 0
    }
}
