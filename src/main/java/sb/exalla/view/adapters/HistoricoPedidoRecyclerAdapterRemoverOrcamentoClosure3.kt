/*
 * Coroutine body that deletes the selected order and then drops it from the adapter, switching to
 * the UI thread because list updates must run there.
 */
package sb.exalla.view.adapters

import kotlinx.coroutines.CoroutineScope

import sb.exalla.model.Pedido_cadastrado

internal class HistoricoPedidoRecyclerAdapterRemoverOrcamentoClosure3(
        private val adapter: HistoricoPedidoRecyclerAdapter,
        private val pedidoCadastradoSelecionado: Pedido_cadastrado
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        pedidoCadastradoSelecionado.delete()
        adapter.activity.runOnUiThread { adapter.removeItem(pedidoCadastradoSelecionado) }
    }

}
