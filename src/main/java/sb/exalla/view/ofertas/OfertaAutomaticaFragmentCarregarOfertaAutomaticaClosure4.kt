/*
 * Fills the offer screen after an offer load ends, ignoring the throwable it gets. It loads the
 * activated and bonus products into the fragment, then queues three UI-thread tasks in order: the
 * Closure4x1 task, the activated product's total, quantity and stock buttons, and the bonus
 * quantity and value. Each UI task stops if the fragment has no view, and none runs while the
 * activity is null.
 */
package sb.exalla.view.ofertas

import android.view.View
import android.widget.Button
import android.widget.TextView

import sb.exalla.R
import sb.exalla.model.Produto
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.dialogs.DetalhesOfertaDialog

internal class OfertaAutomaticaFragmentCarregarOfertaAutomaticaClosure4(val fragment: OfertaAutomaticaFragment,
                                                                        val dialogDetalhesOferta: DetalhesOfertaDialog)
    : (Throwable?) -> Unit {

    override fun invoke(throwable:Throwable?){

        // Carregando produto ativado.
        val codigoProdAtiv = fragment.oferta.codigoProdAtiv
        // A null offer code is passed as an empty string argument; prodAtiv must be set here
        // before the cart lookup below reads its codigo.
        fragment.prodAtiv = Produto.get("codigo = ?", codigoProdAtiv ?: "")

        // Carregando produto bonificado.
        val codProdBon = fragment.oferta.codProdBon
        fragment.prodBonificado = Produto.get("codigo = ?", codProdBon ?: "")

        fragment.activity?.runOnUiThread(OfertaAutomaticaFragmentCarregarOfertaAutomaticaClosure4x1(this))

        // Buscando o item do produto ativado no carrinho.
        val produtoNoCarrinho = fragment.carrinhoCompras.pedido.itensPedido.firstOrNull { it.codigo == fragment.prodAtiv.codigo && it.quantidade > 0 }

        // Atualizando total e quantidade ativada do produto.
        fragment.activity?.runOnUiThread {
            with(fragment){
                val v = this.view ?: return@runOnUiThread
                val totalProduto = v.findViewById<TextView>(R.id.total_produto)
                // Uses the cart snapshot taken before posting, e.g. unit price 12.5 and quantity 4
                // give 50.0; with no matching item the total is 0.0.
                val valorTotal = if (produtoNoCarrinho != null) produtoNoCarrinho.preco_unitario_venda * produtoNoCarrinho.quantidade.toDouble() else 0.0
                totalProduto.text = getString(R.string.view_ofertaautomaticafragment_total_produto_label, valorTotal)

                val quantAtivada = v.findViewById<TextView>(R.id.quant_ativada)
                // Looked up again on the UI thread, so the quantity label reflects the cart at
                // render time and shows 0 when no item has a positive quantity.
                val produtoNoCarrinho = this.carrinhoCompras.pedido.itensPedido.firstOrNull {it.codigo == this.prodAtiv.codigo && it.quantidade > 0 }
                val qtd = produtoNoCarrinho?.quantidade ?: 0
                quantAtivada.text = getString(R.string.qtd_ativada_produto_oferta, qtd)

                // Stock is compared as the string "0"; only then is the notify button shown, and
                // nothing here hides it again.
                if (this.prodAtiv.estoque == "0") {
                    v.findViewById<Button>(R.id.btnAvisameProd1)?.visibility = View.VISIBLE
                }
                if (this.prodBonificado.estoque == "0") {
                    v.findViewById<Button>(R.id.btnAvisameProd2)?.visibility = View.VISIBLE
                }
            }
        }

        // Atualizando labels de calculos relacionados ao valor total bonificado.
        fragment.activity?.runOnUiThread {
            with(fragment){
                val v = this.view ?: return@runOnUiThread
                val quantBonificada = v.findViewById<TextView>(R.id.quant_bonificada)
                // Integer division: quantEssencial 7 and quantNecessaria 3 give 2 bonus units; a
                // quantNecessaria of 0 throws ArithmeticException.
                quantBonificada.text = getString(R.string.view_ofertaautomaticafragment_quant_prod_ativado,
                        this.oferta.quantEssencial.toInt() / this.oferta.quantNecessaria.toInt())

                //Calculando preco total de itens bonificados
                val precoProdutoBoni = if (ProdutoUtils.possuiDesconto(this.prodBonificado)) ProdutoUtils.getPrecoBonificado(this.prodBonificado)
                else ProdutoUtils.getValorTabelaPreco(this.prodBonificado.codigo)

                // The same unit count times the bonus unit price, e.g. 2 units at 4.5 give 9.0.
                val valorTotalBonificado = (this.oferta.quantEssencial.toInt() / this.oferta.quantNecessaria.toInt()) * precoProdutoBoni
                val totalBonificado = v.findViewById<TextView>(R.id.total_produto_bonificado)
                totalBonificado.text = getString(R.string.view_ofertaautomaticafragment_total_produto_label, valorTotalBonificado)
            }
        }
    }
}
