/*
 * Binds one product row of a sectioned product list to a ProdutoFavorito: it shows the section
 * name, image, prices, stock state and the quantity already in the shopping cart, and wires the
 * row's buttons. setItem does all the binding and registers listeners that capture the bound
 * product. The quantity EditText holds the current count as text, which the plus, minus and
 * keyboard-done handlers parse, update and pass to the caller's atualizarQuantidadeProduto
 * callback with the previous count. Favoriting runs the favProduto callback on a background
 * coroutine and then refreshes the heart icon, while section-level links and dividers are toggled
 * by the caller through the change...Visibility methods.
 */
package sb.exalla.view.viewholders

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context.INPUT_METHOD_SERVICE
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.Cliente
import sb.exalla.model.ItemPedido
import sb.exalla.model.ListaProduto
import sb.exalla.model.Pedido
import sb.exalla.model.PrecoEscalonado
import sb.exalla.model.ProdutoFavorito
import sb.exalla.model.TabelaPreco
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.ProdutoUtils
import sb.exalla.utils.Security
import sb.exalla.view.dialogs.FotosProdutoDialog
import sb.exalla.view.menu.MainActivityMenu

class ParaVoceViewHolder(
    itemView: View,
    private val carregarProdutosSecao: (listaProdutoCodigo: Int) -> Unit,
    private val favProduto: (prodFav: ProdutoFavorito) -> Unit,
    private val activity: Activity?
) :
    RecyclerView.ViewHolder(itemView) {

    private val nomeSecao: TextView = itemView.findViewById(R.id.nome_secao)
    val fotoProduto: ImageView = itemView.findViewById(R.id.foto_produto)
    private val nomeProduto: TextView = itemView.findViewById(R.id.nome_produto)
    private val precoAntigo: TextView = itemView.findViewById(R.id.preco_antigo)
    private val precoNovo: TextView = itemView.findViewById(R.id.preco_novo)
    private val totalItem: TextView = itemView.findViewById(R.id.total_item)
    val quantidade: EditText = itemView.findViewById(R.id.quantidade)
    private val addQuantidade: ImageButton = itemView.findViewById(R.id.add_produto)
    private val remQuantidade: ImageButton = itemView.findViewById(R.id.rem_quantidade)
    private val listarTudo: TextView = itemView.findViewById(R.id.listar_tudo)
    private val divisor: View = itemView.findViewById(R.id.divider)
    private val favBtn: ImageView = itemView.findViewById(R.id.fav_btn)
    private val imgEncarte: ImageView = itemView.findViewById(R.id.img_encarte)
    private val imgAcao: ImageView = itemView.findViewById(R.id.img_acao)
    private val imgPromo: ImageView = itemView.findViewById(R.id.img_promo)
    val btnAviseme: Button = itemView.findViewById(R.id.btnAviseme)

    /**
     * Fetches the shared cart from the IoC container under "carrinhoCompras" and returns the first
     * order item with this product's code, or null when the product is not in the cart.
     */
    private fun getComoItemPedido(produto: ProdutoFavorito): ItemPedido? {
        val carrinhoCompras: CarrinhoCompras =
            SBApplication.getIocContainer().get<CarrinhoCompras>("carrinhoCompras")
        val pedido: Pedido = carrinhoCompras.pedido
        return pedido.itensPedido.firstOrNull { produto.codigo == it.produto_codigo }
    }

    /**
     * Inside this method the activity parameter shadows the constructor property, so the listeners
     * registered here use the parameter, while iconeProdutoFavorito and favoritoProduto use the
     * constructor's activity.
     */
    @SuppressLint("SetTextI18n")
    fun setItem(
        produtoFavorito: ProdutoFavorito,
        atualizarQuantidadeProduto: (ProdutoFavorito, Int, Int) -> Unit,
        requestOptions: RequestOptions,
        activity: Activity?
    ) {
        iconeProdutoFavorito(produtoFavorito, favBtn)
        nomeSecao.text =
            ListaProduto.get("id = ?", produtoFavorito.lista_codigo)?.descricao
        // submit() loads without a target view, so showing the downloaded image is left to the
        // listener, which receives this holder; the request carries the headers from
        // Security.autenticarFtp().
        Glide.with(itemView.context).load(
            GlideUrl(
                produtoFavorito.urlImagem,
                Security.autenticarFtp() as Headers
            )
        )
            .apply(requestOptions)
            .addListener(ParaVoceViewHolderSetItemClosure(this, activity))
            .submit()
        if (produtoFavorito.encarte) {
            imgEncarte.visibility = View.VISIBLE
        } else {
            imgEncarte.visibility = View.GONE
        }
        // The promo badge appears only when a PrecoEscalonado row exists for this product code.
        if (PrecoEscalonado.get("produto_id = ?", produtoFavorito.codigo) != null) {
            imgPromo.visibility = View.VISIBLE
        } else {
            imgPromo.visibility = View.GONE
        }
        setImagePromoVisibility(produtoFavorito)
        nomeProduto.text = produtoFavorito.descricao
        nomeProduto.setOnClickListener(ParaVoceViewHolderSetItemClosure2(activity, produtoFavorito))

        val itemPedido: ItemPedido? = getComoItemPedido(produtoFavorito)
        favBtn.setOnClickListener { favoritoProduto(produtoFavorito) }
        // Initial total uses the cart item's own prices: quantity 3 with box price 20.0 and
        // discount 2.0 gives 3 * 18.0 = 54.0.
        if (itemPedido != null) {
            quantidade.setText("${itemPedido.quantidade.toInt()}")
            val quantidadeItemCompra = itemPedido.quantidade.toInt()
            val valorTabelaPreco = itemPedido.preco_unitario_caixa
            val valorDesconto = itemPedido.valor_desconto
            totalItem.text = itemView.context.getString(R.string.valor_monetario_simples,
                    quantidadeItemCompra * (valorTabelaPreco - valorDesconto))
        } else {
            totalItem.text = itemView.context.getString(R.string.valor_monetario_simples, 0.0)
            quantidade.setText("0")
        }
        precoNovo.text =
            ProdutoUtils.getTextoPrecoBonificado(
                ProdutoUtils.getProdutoFavoritoAsProduto(produtoFavorito),
                itemView.context
            )

        // Before changing the quantity, a logged-in client whose registration is pending is sent
        // to confirmarCompletude and the count is left unchanged; with a null activity the check
        // is skipped.
        addQuantidade.setOnClickListener {
            if (activity != null) {
                val mainActivityMenu: MainActivityMenu = activity as MainActivityMenu
                val custHandler =
                    SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler")
                val cliente =
                    custHandler.loggedUser?.session?.get("cliente") as Cliente
                if (mainActivityMenu.cadastroPendente(cliente)) {
                    activity.confirmarCompletude()
                    return@setOnClickListener
                }
            }
            // Empty or non-numeric text counts as 0, so "abc" becomes 1 after one tap.
            val quantidadeAnterior: Int = quantidade.text.toString().toIntOrNull() ?: 0
            quantidade.setText("${quantidadeAnterior + 1}")
            // Totals after a change use the table price less desconto_maximo percent, not the cart
            // item's prices: table 50.0, discount 10 and quantity 3 give 3 * (50.0 - 5.0) = 135.0;
            // with no price table row the price is 0.0 and the total is 0.
            totalItem.text =
                itemView.context.getString(
                    R.string.valor_monetario_simples,
                    quantidade.text.toString().toInt() * (
                        getValorTabelaPreco(produtoFavorito)
                            - (getValorTabelaPreco(produtoFavorito) / 100 * produtoFavorito.desconto_maximo.toDouble())
                        )
                )
            atualizarQuantidadeProduto(
                produtoFavorito,
                quantidade.text.toString().toInt(),
                quantidadeAnterior
            )
        }
        remQuantidade.setOnClickListener {
            // Decrements only when the parsed count is above zero, so the minus button never
            // produces a negative quantity.
            if ((quantidade.text.toString().toIntOrNull() ?: 0) > 0) {
                val quantidadeAnterior: Int = quantidade.text.toString().toInt()
                quantidade.setText("${quantidadeAnterior - 1}")
                totalItem.text =
                    itemView.context.getString(
                        R.string.valor_monetario_simples,
                        quantidade.text.toString().toInt() * (
                            getValorTabelaPreco(produtoFavorito)
                                - (getValorTabelaPreco(produtoFavorito) / 100 * produtoFavorito.desconto_maximo.toDouble())
                            )
                    )
                atualizarQuantidadeProduto(
                    produtoFavorito,
                    quantidade.text.toString().toInt(),
                    quantidadeAnterior
                )
            }
        }
        quantidade.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                // An empty field is reset to "0" so the toInt() calls below get a number.
                if (quantidade.text.length == 0) {
                    quantidade.setText("0")
                }
                // The previous quantity sent here is the cart quantity captured when the row was
                // bound (0 if the product was absent then), not the value left by later plus or
                // minus taps.
                atualizarQuantidadeProduto(
                    produtoFavorito,
                    quantidade.text.toString().toInt(),
                    itemPedido?.quantidade ?: 0
                )
                totalItem.text = itemView.context.getString(
                    R.string.valor_monetario_simples,
                    quantidade.text.toString().toInt()
                            * (getValorTabelaPreco(produtoFavorito) - (getValorTabelaPreco(produtoFavorito)
                            / 100 * produtoFavorito.desconto_maximo.toDouble()))
                )
                // Hides the soft keyboard after Done; returning true marks the action as handled,
                // while any other action returns false so default handling continues.
                val inputMethodManager = activity?.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager;
                inputMethodManager.hideSoftInputFromWindow(quantidade.windowToken, 0)
                return@setOnEditorActionListener true
            }
            false
        }
        listarTudo.setOnClickListener {

            // Passes the product's section code so the caller can load every product of that
            // section.
            carregarProdutosSecao(produtoFavorito.lista_codigo) }

        fotoProduto.setOnClickListener {
            FotosProdutoDialog(
                itemView.context,
                ProdutoUtils.getProdutoFavoritoAsProduto(produtoFavorito)
            ).show()
        }
        // A stock value of exactly "0" switches the row to out-of-stock mode: the notify button
        // shows, the old-price field shows the stock forecast text instead of a price, and the
        // quantity controls become INVISIBLE so they keep their layout space.
        if (produtoFavorito.estoque == "0") {
            btnAviseme.visibility = View.VISIBLE
            precoAntigo.text = produtoFavorito.previsaoEstoque
            precoNovo.visibility = View.GONE
            quantidade.visibility = View.INVISIBLE
            remQuantidade.visibility = View.INVISIBLE
            addQuantidade.visibility = View.INVISIBLE
        } else {
            btnAviseme.visibility = View.GONE
            precoNovo.visibility = View.VISIBLE
            quantidade.visibility = View.VISIBLE
            remQuantidade.visibility = View.VISIBLE
            addQuantidade.visibility = View.VISIBLE
            precoAntigo.text =
                ProdutoUtils.getTextoPrecoBase(
                    ProdutoUtils.getProdutoFavoritoAsProduto(produtoFavorito),
                    itemView.context
                )
        }
        // Green when the discounted price equals the table price, i.e. desconto_maximo gives no
        // reduction, red otherwise; with no price table row both sides are null and the text is
        // green.
        val precoDesconto = getPrecoComDesconto(produtoFavorito)
        if (precoDesconto == precoUnitarioTabela(produtoFavorito)) {
            precoAntigo.setTextColor(
                ContextCompat.getColor(itemView.context, android.R.color.holo_green_dark)
            )
        } else {
            precoAntigo.setTextColor(
                ContextCompat.getColor(itemView.context, android.R.color.holo_red_dark)
            )
        }
        // The avisame flag only picks the button's label; the button's visibility is set by the
        // stock check above.
        if (produtoFavorito.avisame) {
            btnAviseme.text =
                itemView.context.getString(R.string.view_produtoscatalogofragment_btn_aviseme)
        } else {
            btnAviseme.text =
                itemView.context.getString(R.string.view_produtoscatalogofragment_btn_nao_aviseme)
        }
    }

    /**
     * Returns null when no price table row exists, unlike getValorTabelaPreco, which returns 0.0.
     */
    private fun precoUnitarioTabela(produto: ProdutoFavorito): Double? {
        val precos = TabelaPreco.get("Produto_codigo = ?", produto.codigo)
        return precos?.valor_tabela_preco
    }

    // Table price minus the product's maximum discount (a percentage)
    private fun getPrecoComDesconto(produto: ProdutoFavorito): Double? {
        val precoUnitarioTabela = precoUnitarioTabela(produto)
        return if (precoUnitarioTabela != null) {
            (precoUnitarioTabela.toDouble()
                    - (precoUnitarioTabela.toDouble() / 100 * produto.desconto_maximo.toDouble()))
        } else {
            null
        }
    }

    private fun setImagePromoVisibility(produtoFavorito: ProdutoFavorito) {
        // Only the exact value "S" shows the campaign icon; anything else, including lowercase,
        // hides it.
        if (produtoFavorito.ativador_campanha == "S") {
            imgAcao.visibility = View.VISIBLE
        } else {
            imgAcao.visibility = View.GONE
        }
    }

    /**
     * Posts to the UI thread because it is also called from a coroutine completion handler; when
     * the constructor's activity is null nothing is updated.
     */
    private fun iconeProdutoFavorito(prodFav: ProdutoFavorito, favImgView: ImageView) {
        activity?.runOnUiThread {
            if (prodFav.favorito) {
                favImgView.setImageResource(R.drawable.ic_favoritado)
            } else {
                favImgView.setImageResource(R.drawable.ic_favoritar)
                // The accent tint is applied only in the not-favorite branch.
                favImgView.setColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorAccent
                    )
                )
            }
        }
    }

    /**
     * Runs favProduto on Dispatchers.IO in the activity's lifecycle scope; the exception handler
     * receives a lambda that restarts this same method, and the icon is refreshed when the job
     * completes, whether it succeeded, failed or was cancelled.
     */
    private fun favoritoProduto(prodFav: ProdutoFavorito) {
        (activity as MainActivityMenu).lifecycleScope.launch(
            Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                activity,
                { favoritoProduto(prodFav) },
                ParaVoceViewHolderFavoritoProdutoClosure2
            )
        ) { favProduto(prodFav) }.invokeOnCompletion { iconeProdutoFavorito(prodFav, favBtn) }
    }

    /**
     * Looks up the table price by product code on each call, and each total computation above
     * calls it twice.
     */
    private fun getValorTabelaPreco(produto: ProdutoFavorito): Double {
        val precos = TabelaPreco.get("Produto_codigo = ?", produto.codigo)
        return if (precos != null) precos.valor_tabela_preco else 0.0
    }

    /**
     * Lets the adapter show the section title only on rows where it chooses to.
     */
    fun changeSectionVisibility(visibility: Int) {
        nomeSecao.visibility = visibility
    }

    fun changeListAllVisibility(visibility: Int) {
        listarTudo.visibility = visibility
    }

    fun changeDivisorVisibility(visibility: Int) {
        divisor.visibility = visibility
    }
}
