/*
 * Binds a Publicacao into a notification row. The title, subtitle and initial date are shown as
 * text, and a read or unread tag is chosen from naoLida. Row taps are forwarded to an
 * ItemClickListener by position.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.Publicacao

class NotificacaoViewHolder(itemView: View, private val itemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(itemView) {

    private val titulo = itemView.findViewById<TextView>(R.id.collection_item_maintext)!!
    private val subtitulo = itemView.findViewById<TextView>(R.id.collection_item_maintextSubtitulo)!!

    private val tagLido = itemView.findViewById<ImageView>(R.id.id_img_tag)!!
    private val tagLidoLabel = itemView.findViewById<TextView>(R.id.id_tag)!!
    private val data = itemView.findViewById<TextView>(R.id.id_data)!!

    fun setItem(publicacao: Publicacao) {
        this.titulo.text = publicacao.titulo
        this.subtitulo.text = publicacao.subtitulo
        this.data.text = publicacao.data_inicial

        // Both branches set the icon and the label, so a recycled holder never keeps the previous
        // item's tag. When naoLida is false the row shows the read icon and label; when it is true
        // it shows the filled tag with the unread label.
        if (!publicacao.naoLida) {
            tagLido.setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.mipmap.ic_information_tag
                )
            )
            tagLidoLabel.text =
                itemView.context.getString(R.string.view_notificacoes_fragment_lido_label)
        } else {
            tagLido.setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_tag_preenchido
                )
            )
            tagLidoLabel.text =
                itemView.context.getString(R.string.view_notificacoes_fragment_naolido_label)
        }

        // The listener is replaced on every bind and reads layoutPosition only when tapped, so it
        // reports the row's current position.
        itemView.setOnClickListener {
            itemClickListener.onItemClick(layoutPosition)
        }

    }
}
