/*
 * Runnable that repeats the cart write and campaign re-read for the editor-action path, using the
 * product, holder, offer and shared AtomicReference held by the closure it wraps.
 */
package sb.exalla.view.viewholders

import sb.exalla.model.CampanhaAtivada
import sb.exalla.utils.ProdutoUtils

class ProdutosOfertaNormalViewHolderSetItemClosure7x1(
    private val listener: ProdutosOfertaNormalViewHolderSetItemClosure7
) : Runnable {
    override fun run() {
        ProdutoUtils.adicionarProdutoAoCarrinho(listener.produto, listener.holder.quantidadeProduto.text.toString().toInt())
        listener.objOferta.set(CampanhaAtivada.get(
            "codigoProdAtiv = ? and codigoProdBoni = ?",
            listener.oferta?.codigoProdAtiv ?: "",
            listener.oferta?.codigoProdBoni ?: ""
        ))
        // Unlike the button paths, there is no tipoCampanha check, and the total is refreshed only
        // when the lookup gives a quantPedBoni.
        listener.objOferta.get()?.quantPedBoni?.let {
            listener.produto.quantidadeBonificado = it.toInt()
            listener.produto.save()
            listener.holder.atualizarTotalProduto(listener.produto, listener.holder.quantidadeProduto.text.toString().toInt())
        }
    }
}
