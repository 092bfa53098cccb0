/*
 * Caches every view that binding code needs for a product row: descriptive text, prices and
 * discount, promotional badges, photo, the favorite and notify buttons, and the quantity editor
 * with its plus and minus buttons. The holder contains no binding logic itself.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R

/**
 * Open, so other view holders can subclass it and reuse these lookups.
 */
open class ProdutoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    /**
     * Each lookup ends in !!, so building the holder from a layout that lacks any of these IDs
     * throws immediately.
     */
    val titulo = itemView.findViewById<TextView>(R.id.titulo)!!
    val marca = itemView.findViewById<TextView>(R.id.txt_carrinho_marca)!!
    val precoBase = itemView.findViewById<TextView>(R.id.preco_base)!!
    val favBtn = itemView.findViewById<ImageView>(R.id.fav_btn)!!
    val imageViewBonificacao = itemView.findViewById<ImageView>(R.id.imageViewBonificacao)!!
    val quantidadeBonificada = itemView.findViewById<TextView>(R.id.txt_carrinho_boni)!!
    val precoTotalItem = itemView.findViewById<TextView>(R.id.preco_total_item)!!
    val removerQuantidadeItemPedido = itemView.findViewById<ImageView>(R.id.botao_remover_quantidade_item_pedido)!!
    val adicionarQuantidadeItemPedido = itemView.findViewById<ImageView>(R.id.botao_adicionar_quantidade_item_pedido)!!
    val quantidadePedida = itemView.findViewById<EditText>(R.id.quantidade_caixa_pedida)!!
    val badgeEscalonado = itemView.findViewById<ImageView>(R.id.badge_escalonado)!!
    val badgePromo = itemView.findViewById<ImageView>(R.id.badge_promo)!!
    val valorDesconto = itemView.findViewById<TextView>(R.id.valor_Desconto)!!
    val badgeEncarte = itemView.findViewById<ImageView>(R.id.badge_encarte)!!
    val foto = itemView.findViewById<ImageView>(R.id.collection_item_mainimage)!!
    val btnAviseme = itemView.findViewById<Button>(R.id.btnAviseme)!!

}
