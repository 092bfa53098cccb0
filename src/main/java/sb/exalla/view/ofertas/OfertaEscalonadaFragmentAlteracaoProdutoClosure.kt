/*
 * Coroutine block that applies a new quantity to a product in a tiered offer. It takes the
 * product's existing order item, or adds the product to the cart to get one. It then sets the
 * quantity, moves the offer's progress bar, and marks and saves the offer and the item. Last, it
 * refreshes the activation count text on the UI thread.
 */
package sb.exalla.view.ofertas

import android.widget.ProgressBar
import android.widget.TextView

import kotlinx.coroutines.CoroutineScope

import sb.exalla.R
import sb.exalla.model.ItemPedido
import sb.exalla.model.Produto

internal class OfertaEscalonadaFragmentAlteracaoProdutoClosure(
    val fragment: OfertaEscalonadaFragment,
    private val produto: Produto,
    private val novaQuantidade: Int
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Both branches can yield null, since itemPedido is nullable, so every later use of item
        // is guarded.
        val item = with(fragment) {
            var itemPedido: ItemPedido? = null
            if (!produto.noPedido()) {
                itemPedido = carrinhoCompras.adicionarItemPedido(produto)
            } else {
                itemPedido = produto.getComoItemPedido()
            }
            itemPedido
        }
        if (item != null) {
            item.quantidade = novaQuantidade
        }

        val progresso = fragment.view!!.findViewById<ProgressBar>(R.id.progresso_oferta)
        progresso.progress = novaQuantidade

        // The quantity is stored as text, so 5 becomes "5".
        fragment?.oferta?.selecionada = novaQuantidade.toString()
        fragment?.oferta?.alterado = true
        fragment?.oferta?.save()

        if (item != null) {
            item.save()
        }

        try {
            fragment?.activity?.runOnUiThread {
                if (fragment.oferta.tipoCampanha != "X") {
                    // The text combines the fragment's added quantity with quantNecessaria
                    // converted to Int.
                    fragment.view!!.findViewById<TextView>(R.id.ativacoes).text = fragment.getString(
                            R.string.quantidade_ativacao_estado_atual,
                                fragment.getQuantidadeAdicionada(), fragment.oferta.quantNecessaria.toInt())
                }
            }
        } catch (exception: NumberFormatException) {
            exception.printStackTrace()
        }
    }
}
