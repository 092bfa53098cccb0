/*
 * Removes an item by zeroing its quantity between iniciarEdicaoItemPedido and
 * finalizarEdicaoItemPedido, saving it, setting controleTelaOportunidade, then reloading the cart
 * on the UI thread.
 */
package sb.exalla.view.pedido.tabs

import kotlinx.coroutines.CoroutineScope
import sb.exalla.model.AppContext
import sb.exalla.model.ItemPedido

/**
 * Remove um item do pedido
 *
 * @param itemPedido: item a ser removido
 */
class CarrinhoComprasFragmentRemoverItemPedidoClosure3(
    val context: CarrinhoComprasFragment,
    val itemPedido: ItemPedido
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        context.carrinhoCompras.iniciarEdicaoItemPedido(itemPedido)
        // The character class strips every S, N and | from the code.
        itemPedido.codigo = itemPedido.codigo.replace(Regex("[S|N]"), "")
        itemPedido.quantidade = 0
        itemPedido.quantidade_editada = true
        itemPedido.save()
        context.carrinhoCompras.finalizarEdicaoItemPedido(itemPedido)

        AppContext.getFirst().apply {
            controleTelaOportunidade = true
        }.save()

        // activity is null once the fragment is detached, so no reload happens then.
        context.activity?.runOnUiThread { context.carregarItensCarrinho(true) }
    }
}
