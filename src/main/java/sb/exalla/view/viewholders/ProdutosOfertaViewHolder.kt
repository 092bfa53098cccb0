/*
 * Holds direct references to the views of one product-offer row so a RecyclerView adapter can fill
 * them without repeated lookups. Every view is found once, when the holder is built.
 */
package sb.exalla.view.viewholders

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import sb.exalla.R

/**
 * The itemView must contain every id below with the matching widget type. A missing id makes the
 * !! throw NullPointerException, and a wrong type makes the cast throw ClassCastException.
 */
class ProdutosOfertaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val produtoTitulo = itemView.findViewById<View>(R.id.produto_titulo)!! as TextView
    val precoOriginalProdutoFoto = itemView.findViewById<View>(R.id.preco_original_produto_foto)!! as TextView
    val unidadeProduto = itemView.findViewById<View>(R.id.unidade_produto)!! as TextView
    val codigoProduto = itemView.findViewById<View>(R.id.codigo_produto)!! as TextView
    val eanProduto = itemView.findViewById<View>(R.id.ean_produto)!! as TextView
    val precoOriginalProduto = itemView.findViewById<View>(R.id.preco_original_produto)!! as TextView
    val novoPrecoProduto = itemView.findViewById<View>(R.id.novo_preco_produto)!! as TextView
    /**
     * This is an EditText, so the quantity can be typed as well as changed through the two buttons
     * below.
     */
    val quantidadeProduto = itemView.findViewById<View>(R.id.quantidade_produto)!! as EditText
    val addUnidade = itemView.findViewById<View>(R.id.add_unidade)!! as ImageButton
    val remUnidade = itemView.findViewById<View>(R.id.rem_unidade)!! as ImageButton
    val fotoProduto = itemView.findViewById<View>(R.id.foto_produto)!! as ImageView

}
