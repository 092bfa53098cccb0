/*
 * Opens the product catalog for the string it receives. It signals the start of network loading,
 * loads the filtered products in the background, and then switches the tab to
 * ProdutosCatalogoFragment. Empty group and subgroup objects and the loaded products go to that
 * fragment in a bundle.
 */
package sb.exalla.view.ofertas

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.exalla.enums.RequestCodesAndEvents
import sb.exalla.model.Grupo
import sb.exalla.model.SubGrupo
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.produto.ProdutosCatalogoFragment

internal class OfertaNormalFragmentOnViewCreatedInlinedLetLambda2(private val fragment: OfertaNormalFragment) : (String) -> Unit {

    override fun invoke(it: String) {
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            SBApplication.dispatchEvent(AppEvent {}, null, RequestCodesAndEvents.NETLOADSTART)

            val bundle = Bundle()

            bundle.putSerializable("grupo", Grupo())
            bundle.putSerializable("subgrupo", SubGrupo())
            // await suspends the IO coroutine until the products are loaded, and requireContext
            // throws if the fragment is detached.
            bundle.putSerializable("produtosFiltrados", ProdutoUtils.carregarProdutosMarcaAsync(it, fragment.requireContext(), fragment.lifecycleScope).await())

            // The tab change must happen on the main thread.
            withContext(Dispatchers.Main) {
                fragment.changeFragmentTab(ProdutosCatalogoFragment(), bundle)
            }
        }.invokeOnCompletion {
            // This runs after normal completion, failure or cancellation, so the stop event is
            // always sent.
            SBApplication.dispatchEvent(AppEvent {}, null, RequestCodesAndEvents.NETLOADSTOP)
        }
    }
}
