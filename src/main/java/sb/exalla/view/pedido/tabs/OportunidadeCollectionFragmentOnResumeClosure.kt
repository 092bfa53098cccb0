/*
 * Each swipe refresh starts an OnResumeReloadTask through the fragment, and that task stops the
 * swipe animation when it finishes.
 */
package sb.exalla.view.pedido.tabs

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * listener do swipe que recarrega as oportunidades.
 *
 */
internal class OportunidadeCollectionFragmentOnResumeClosure(val fragment: OportunidadeCollectionFragment): SwipeRefreshLayout.OnRefreshListener {

    open override fun onRefresh() {
        fragment.runAsync(OnResumeReloadTask(this))
    }
}
