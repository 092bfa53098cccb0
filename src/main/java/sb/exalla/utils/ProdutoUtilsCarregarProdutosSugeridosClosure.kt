/*
 * Refills an optional suggestions adapter with the ProdutoSugerido rows whose Produto_codigo
 * equals the added product's codigo; with a null adapter nothing happens.
 */
package sb.exalla.utils

import sb.exalla.model.Produto
import sb.exalla.model.ProdutoSugerido
import sb.exalla.view.adapters.ProdutosSugeridosRecyclerAdapter

internal class ProdutoUtilsCarregarProdutosSugeridosClosure(private val adapter: ProdutosSugeridosRecyclerAdapter?, private val produtoAdicionado: Produto) : Runnable {
    override fun run() {
        if (adapter != null) {
            adapter.clear()
        }
        if (adapter != null) {
            adapter.addAll(ProdutoSugerido.list("Produto_codigo = ?", arrayOf<String>(produtoAdicionado.codigo)))
        }
    }
}
