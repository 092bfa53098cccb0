/*
 * Binds one suggested product into a RecyclerView row, showing its image, description, brand,
 * code, table price and a discounted price, and wiring up the quantity controls. The owning
 * adapter supplies two callbacks at construction. The add and remove buttons report the product
 * and the quantity read from the EditText through them. setItem must run for each bound product,
 * because the listeners it installs capture that product.
 */
package sb.exalla.view.viewholders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions

import sb.exalla.R
import sb.exalla.model.ProdutoSugerido
import sb.exalla.utils.ProdutoUtils
import sb.exalla.utils.Security

class ProdutoSugeridosViewHolder(itemView: View,
                                 private val addProduto : (produtoSugerido : ProdutoSugerido, quantidade : Int) -> Unit,
                                 private val remProduto : (produtoSugerido : ProdutoSugerido, quantidade : Int) -> Unit): RecyclerView.ViewHolder(itemView) {

    private val foto = itemView.findViewById<ImageView>(R.id.foto)!!
    private val descricao = itemView.findViewById<TextView>(R.id.descricao)
    private val marca = itemView.findViewById<TextView>(R.id.txt_carrinho_marca)
    private val codigo = itemView.findViewById<TextView>(R.id.codigo)
    private val precoAntigo = itemView.findViewById<TextView>(R.id.preco_antigo)
    private val precoNovo = itemView.findViewById<TextView>(R.id.preco_novo)
    private val addProdutoBtn = itemView.findViewById<ImageView>(R.id.add_produto)
    private val quantidade = itemView.findViewById<EditText>(R.id.txt_carrinho_quantidade)
    private val remProdutoBtn = itemView.findViewById<ImageView>(R.id.rem_quantidade)

    /**
     * The placeholder shows while the image loads and also when the URL is null.
     */
    private val requestOptions = RequestOptions()
            .placeholder(R.drawable.image_placeholder)
            .fallback(R.drawable.image_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    fun setItem(produtoSugerido: ProdutoSugerido) {

        // The table price is looked up by product code and is the base for both price lines below.
        val preco = ProdutoUtils.getValorTabelaPreco(produtoSugerido.codigo)

        // The value from Security.autenticarFtp() is passed to GlideUrl as the request headers for
        // the image URL.
        Glide.with(itemView.context)
                .load(GlideUrl(produtoSugerido.urlImagem, Security.autenticarFtp()))
                .apply(requestOptions)
                .into(foto)

        descricao.text = produtoSugerido.descricao
        marca.text = produtoSugerido.marca

        codigo.text = itemView.context.getString(R.string.view_adicionarprodutosugeridodialog_cod_prod_label, produtoSugerido.codigo)
        precoAntigo.text = itemView.context.getString(R.string.view_carrinhocompras_preco_antigo, preco)
        // desconto_maximo is applied as a percentage of the table price, so price 50.0 with
        // desconto_maximo 10 gives 50.0 - 5.0 = 45.0.
        precoNovo.text = itemView.context.getString(R.string.view_carrinhocompras_novo_preco, (preco - (preco / 100.0 * produtoSugerido.desconto_maximo.toFloat())))

        quantidade.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field puts the default quantity string back; setText calls this
                // method again with non-blank text, so it stops there.
                if(s == null || s.isBlank())
                    quantidade.setText(itemView.context.getString(R.string.quantidade_produto_padrao))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //Nada a fazer
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //Nada a fazer
            }

        })

        addProdutoBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // An empty or non-numeric field counts as 0, so the first tap sets 1. From "3" the
                // field becomes "4", and 4 is read back after setText and passed on.
                quantidade.setText(((quantidade.text.toString().toIntOrNull() ?: 0) + 1).toString())
                addProduto.invoke(produtoSugerido, quantidade.text.toString().toInt())
            }
        })

        remProdutoBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Passes the current quantity as shown, or 0 if the field is not a number.
                remProduto.invoke(produtoSugerido, quantidade.text.toString().toIntOrNull() ?: 0)
            }
        })

    }
}
