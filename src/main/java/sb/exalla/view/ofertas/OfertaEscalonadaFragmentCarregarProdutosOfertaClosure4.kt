/*
 * Callback that ignores the Throwable it receives and works on the UI thread. It hides the
 * fragment's progress bar, adds every Produto.list() entry to the fragment's adapter, and then
 * stops the progress animation.
 */
package sb.exalla.view.ofertas

import android.view.View
import android.widget.ProgressBar

import sb.exalla.R
import sb.exalla.model.Produto

internal class OfertaEscalonadaFragmentCarregarProdutosOfertaClosure4(val fragment: OfertaEscalonadaFragment) : (Throwable?) -> Unit {

    override fun invoke(it: Throwable?) {
        fragment.activity?.runOnUiThread {
            fragment.view!!.findViewById<ProgressBar>(R.id.progressBar)?.let {
                it.visibility = View.GONE
            }

            fragment.also {
                it.adapter.addAll(Produto.list())
                it.hideProgressAnimation()
            }
        }
    }
}
