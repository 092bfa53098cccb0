/*
 * Caches the views of one shopping-cart row for an adapter to fill: product photo and description,
 * previous and new price, quantity, item total, the boni image, tag and tag label, a menu button
 * and a section name.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R

/**
 * Every lookup below uses !!, so a layout missing any of these ids makes construction throw rather
 * than failing later during binding.
 */
class ItemCarrinhoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /* Componentes da interface que serão apoiado pelo viewholder.
    ---------------------------------------------------------------------------------------------------------------- */
    val fotoProduto: ImageView = itemView.findViewById<ImageView>(R.id.foto_produto)!!
    val descricaoProduto: TextView = itemView.findViewById<TextView>(R.id.descricao_produto)!!
    val precoAnterior: TextView = itemView.findViewById<TextView>(R.id.preco_anterior)!!
    val precoNovo: TextView = itemView.findViewById<TextView>(R.id.preco_novo)!!
    val quantidade: TextView = itemView.findViewById<TextView>(R.id.quantidade)!!
    val totalItem: TextView = itemView.findViewById<TextView>(R.id.total_item)!!
    val imageBoni: ImageView = itemView.findViewById<ImageView>(R.id.image_boni)!!
    val tagBoni: ImageView = itemView.findViewById<ImageView>(R.id.tag_boni)!!
    val labelTagBoni: TextView = itemView.findViewById<TextView>(R.id.label_tag_boni)!!
    val menuBtn: ImageView = itemView.findViewById<ImageView>(R.id.menu_btn)!!
    val nomeSecao: TextView = itemView.findViewById<TextView>(R.id.nome_secao)!!

}
