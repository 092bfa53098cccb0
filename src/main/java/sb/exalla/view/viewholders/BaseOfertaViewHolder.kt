/*
 * Holds the view lookups and helpers shared by offer list rows. Subclasses get the bound views
 * plus the shopping cart and entity loader taken by name from the application's IoC container.
 * cadastrado checks the logged client's registration state, toggleAvisarBtnTxt flips the notify
 * button label between two strings, and atualizarTotalProduto writes a row's total for a given
 * quantity.
 */
package sb.exalla.view.viewholders

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.extensions.getString
import sb.exalla.model.Cliente
import sb.exalla.model.Produto
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.menu.MainActivityMenu

/**
 * Classe de apoio para os viewholders de ofertas.
 */
open class BaseOfertaViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * Each lookup uses !!, so the row layout must contain every one of these ids or constructing
     * the holder throws.
     */
    protected val produtoTitulo: TextView = itemView.findViewById<TextView>(R.id.produto_titulo)!!
    protected val marca: TextView = itemView.findViewById<TextView>(R.id.marca)!!
    protected val precoOriginalProduto: TextView = itemView.findViewById<TextView>(R.id.preco_original_produto)!!
    protected val novoPrecoProduto: TextView = itemView.findViewById<TextView>(R.id.novo_preco_produto)!!
    internal val quantidadeProduto: EditText = itemView.findViewById<EditText>(R.id.quantidade_produto)!!
    protected val addUnidade: ImageButton = itemView.findViewById<ImageButton>(R.id.add_unidade)!!
    protected val remUnidade: ImageButton = itemView.findViewById<ImageButton>(R.id.rem_unidade)!!
    protected val fotoProduto: ImageView = itemView.findViewById<ImageView>(R.id.foto_produto)!!
    protected val avisameBtn: Button = itemView.findViewById<Button>(R.id.btn_avisame)!!
    protected val totalProduto: TextView = itemView.findViewById<TextView>(R.id.total_produto)!!
    protected val requestOptions = RequestOptions().placeholder(R.drawable.image_placeholder).fallback(R.drawable.image_placeholder)
    /**
     * Both objects are fetched from the IoC container, by name, every time a holder is created.
     */
    protected val entityLoader = SBApplication.getIocContainer().get<ExallaEntityLoader>("entityLoader")
    protected val carrinhoCompras = SBApplication.getIocContainer().get<CarrinhoCompras>("carrinhoCompras")
    internal val context = itemView.context

    /**
     * Returns true only when MainActivityMenu.cadastroPendente is false for the Cliente stored
     * under "cliente" in the logged user's session. The activity must be a MainActivityMenu and
     * that session entry must be a Cliente, otherwise the casts throw.
     */
    internal fun cadastrado(activity: Activity): Boolean {
        if (!(activity as MainActivityMenu).cadastroPendente(SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler").getLoggedUser()?.session?.get("cliente") as Cliente)) {
            return true
        }
        return false
    }

    protected fun toggleAvisarBtnTxt(button: Button) {
        // Any label other than the aviseme string becomes the aviseme string, including the
        // nao_aviseme one, so repeated calls alternate between the two labels.
        if (button.text == getString(R.string.view_produtoscatalogofragment_btn_aviseme)) {
            button.text = getString(R.string.view_produtoscatalogofragment_btn_nao_aviseme)
        } else {
            button.text = getString(R.string.view_produtoscatalogofragment_btn_aviseme)
        }
    }

    internal fun atualizarTotalProduto(produto: Produto, quantidade: Int) {
        // Uses the bonificado price when the product has a discount and the price-table value for
        // its codigo otherwise, multiplied by the quantity. For example, a bonificado price of 2.5
        // with quantity 4 formats 10.0 through valor_monetario_simples, and quantity 0 shows a
        // zero total.
        val valorTotal: CharSequence = if (ProdutoUtils.possuiDesconto(produto)) {
            var valorBonificado = ProdutoUtils.getPrecoBonificado(produto)
            itemView.context.getString(R.string.valor_monetario_simples, valorBonificado * quantidade)
        } else {
            var valorTabela = ProdutoUtils.getValorTabelaPreco(produto.codigo)
            itemView.context.getString(R.string.valor_monetario_simples, valorTabela * quantidade)
        }

        totalProduto.text = valorTotal
    }
}
