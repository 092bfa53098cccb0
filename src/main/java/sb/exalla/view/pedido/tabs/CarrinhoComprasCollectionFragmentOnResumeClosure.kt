/*
 * Handles pull-to-refresh on the cart collection. It calls chamarServicoSete on the persister
 * fetched from the IoC container on a background task. Back on the UI thread it reloads the
 * collection on success or shows an error alert on failure.
 */
package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.custom.ExallaEntityPersister

internal class CarrinhoComprasCollectionFragmentOnResumeClosure(private val fragment: CarrinhoComprasCollectionFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.runAsync(object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                (SBApplication.getIocContainer().get("entityPersister") as ExallaEntityPersister).chamarServicoSete()
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)

                // The swipe animation is stopped in both branches so the spinner never stays
                // visible. On failure the collection is not reloaded and keeps its current
                // contents.
                if (backgroundException == null) {
                    fragment.reloadCollection()
                    fragment.stopSwipeAnimator()
                } else {
                    fragment.alert(R.string.erro_atualizacao_colecao)
                    fragment.stopSwipeAnimator()
                }
            }
        })
    }
}
