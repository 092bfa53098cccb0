/*
 * Loads the products of a brand for one product code through ProdutoUtils on the fragment's
 * lifecycleScope and suspends until the Deferred completes. It stores the result in the bundle
 * under "produtosFiltrados", then swaps the tab to a new ProdutosCatalogoFragment with that bundle
 * on the UI thread.
 */
package sb.exalla.view.ofertas

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineScope

import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.produto.ProdutosCatalogoFragment

internal class OfertaAutomaticaFragmentCarregarProdutosMarcaClosure4(private val fragment: OfertaAutomaticaFragment,
                                                                     private val bundle: Bundle,
                                                                     private val codigoProduto: String)
    : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope){
        // Carregando produtos em background.
        val result = ProdutoUtils.carregarProdutosMarcaAsync(codigoProduto, fragment.requireContext(), fragment.lifecycleScope)
        val produtosDb = result.await()

        bundle.putSerializable("produtosFiltrados", produtosDb)

        // Chamando interface grafica para exibir lista com os produtos.
        fragment.activity?.runOnUiThread {
            fragment.changeFragmentTab(ProdutosCatalogoFragment(), bundle)
        }
    }
}
