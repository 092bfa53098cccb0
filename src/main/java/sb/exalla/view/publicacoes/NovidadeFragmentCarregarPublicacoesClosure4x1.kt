/*
 * Refreshes the list after loading by refilling the adapter from stored lists, then stops the
 * pull-to-refresh spinner.
 */
package sb.exalla.view.publicacoes

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import sb.exalla.R

internal class NovidadeFragmentCarregarPublicacoesClosure4x1(private val closure: NovidadeFragmentCarregarPublicacoesClosure4) : Runnable {
    override fun run() {
        closure.fragment.adicionarPorTipo(closure.fragment.adapter)
        closure.fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }
}
