package sb.exalla.view.viewholders

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import sb.exalla.R

class ProdutosOfertaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val produtoTitulo = itemView.findViewById(R.id.produto_titulo)!! as TextView
    val precoOriginalProdutoFoto = itemView.findViewById(R.id.preco_original_produto_foto)!! as TextView
    val unidadeProduto = itemView.findViewById(R.id.unidade_produto)!! as TextView
    val codigoProduto = itemView.findViewById(R.id.codigo_produto)!! as TextView
    val eanProduto = itemView.findViewById(R.id.ean_produto)!! as TextView
    val precoOriginalProduto = itemView.findViewById(R.id.preco_original_produto)!! as TextView
    val novoPrecoProduto = itemView.findViewById(R.id.novo_preco_produto)!! as TextView
    val quantidadeProduto = itemView.findViewById(R.id.quantidade_produto)!! as EditText
    val addUnidade = itemView.findViewById(R.id.add_unidade)!! as ImageButton
    val remUnidade = itemView.findViewById(R.id.rem_unidade)!! as ImageButton
    val fotoProduto = itemView.findViewById(R.id.foto_produto)!! as ImageView

}
