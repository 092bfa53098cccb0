/*
 * Hosts a child-fragment container that starts at the product-group collection and routes back
 * presses and filter-bar calls to whichever nested collection level is visible. After the view
 * exists, the group collection is placed in R.id.content_fragment through the child fragment
 * manager. Deeper levels are found only by their tags, "PedidoSubGrupoCollection" and
 * "PedidoProdutoCollection". The pedidoProdutoCollectionFragment field is re-read from the manager
 * in onBackPressed and showFilterBar. hideFilterBar acts only after one of those two calls has
 * found a product fragment.
 */
package sb.exalla.view.pedido

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import sb.core.foundation.SBApplication
import sb.core.view.BaseFilteredFragment
import sb.core.view.Filtro
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler

class PedidoControllerFragment : BaseFilteredFragment() {

    private var pedidoProdutoCollectionFragment: Fragment? = null

    private var authHandler: ExallaAuthHandler? = null

    /**
     * Filtering requests on this controller are ignored; no filter state is kept here.
     */
    override fun filtrar(filtro: Filtro, parametros: Map<String, String>, valores: Array<Any>) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_controller_layout, container, false)

        // Dependencies are injected before onViewCreated builds the first child level.
        SBApplication.injectDependencies(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        criaNaTelaGrupoCollection()
    }

    private fun criaNaTelaGrupoCollection() {
        val pedidoGrupoCollection = PedidoGrupoCollection()
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        // The tag given here must match the lookup in onBackPressed, or the group level would
        // never receive back presses.
        ft.replace(R.id.content_fragment,
                pedidoGrupoCollection, "PedidoGrupoCollection")
        val tag = "PedidoGrupoCollection"
        ft.addToBackStack(tag)
        ft.commit()
    }

    // Forwards the back press to the first visible child collection, innermost level first
    override fun onBackPressed() {
        val fm = childFragmentManager
        pedidoProdutoCollectionFragment = fm.findFragmentByTag("PedidoProdutoCollection")
        // A fragment can still be registered under its tag while not visible, so only a visible
        // one handles the press and stops the search.
        if (pedidoProdutoCollectionFragment != null) {
            if (pedidoProdutoCollectionFragment!!.isVisible) {
                (pedidoProdutoCollectionFragment as PedidoProdutoCollection).onBackPressed()
                return
            }
        }

        var fragment = fm.findFragmentByTag("PedidoSubGrupoCollection")
        if (fragment != null) {
            if (fragment.isVisible) {
                (fragment as PedidoSubGrupoCollection).onBackPressed()
                return
            }
        }

        // If no level is visible, the back press is silently dropped.
        fragment = fm.findFragmentByTag("PedidoGrupoCollection")
        if (fragment != null) {
            if (fragment.isVisible()) {
                (fragment as PedidoGrupoCollection).onBackPressed()
            }
        }

    }

    override fun afterOnbackPressed(): Boolean {
        return !super.afterOnbackPressed()
    }

    override fun showFilterBar() {
        super.showFilterBar()

        val fm = childFragmentManager
        // The field is refreshed on every call because the product level may have been added or
        // replaced since the last lookup.
        pedidoProdutoCollectionFragment = fm.findFragmentByTag("PedidoProdutoCollection")
        if (pedidoProdutoCollectionFragment != null) {
            if (pedidoProdutoCollectionFragment!!.isVisible()) {
                (pedidoProdutoCollectionFragment as BaseFilteredFragment).showFilterBar()
            }
        }
    }

    override fun hideFilterBar() {
        super.hideFilterBar()

        // The cached field is checked first, then refreshed; the safe call covers the tag no
        // longer resolving to a fragment.
        if (pedidoProdutoCollectionFragment != null) {
            val fm = childFragmentManager
            pedidoProdutoCollectionFragment = fm.findFragmentByTag("PedidoProdutoCollection")

            (pedidoProdutoCollectionFragment as BaseFilteredFragment?)?.hideFilterBar()
        }
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }
}
