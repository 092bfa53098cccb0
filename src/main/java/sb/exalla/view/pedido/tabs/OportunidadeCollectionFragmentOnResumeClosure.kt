package sb.exalla.view.pedido.tabs

import android.support.v4.widget.SwipeRefreshLayout

/**
 * listener do swipe que recarrega as oportunidades.
 *
 */
internal class OportunidadeCollectionFragmentOnResumeClosure(val fragment: OportunidadeCollectionFragment): SwipeRefreshLayout.OnRefreshListener {

    open override fun onRefresh() {
        fragment.runAsync(OnResumeReloadTask(this))
    }
}
