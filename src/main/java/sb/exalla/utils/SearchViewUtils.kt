/*
 * Connects a SearchView to product filtering. Callers attach queryListener, and both the remote
 * and local paths use filtrar, which matches the query against each product's property map. The
 * companion object holds static helpers that size the view, set its keyboard action, and enable or
 * disable it together with all its child views.
 */
package sb.exalla.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.appcompat.widget.SearchView

import sb.exalla.model.Produto
import sb.exalla.view.adapters.ListaProdutoRecyclerAdapter

/**
 * Product search of a SearchView.
 * buscaRemota: on submit, aoBuscar(query) loads the products from the server (in the background), then the
 * local products whose campos contain the query go to aoEncontrar; an error calls aoFalhar.
 * Otherwise the typed text filters listaProdutos into the adapter.
 */
class SearchViewUtils(
    private val activity: Activity,
    private val adapter: ListaProdutoRecyclerAdapter,
    private val listaProdutos: ArrayList<Produto>,
    private val campos: List<String>,
    private val buscaRemota: Boolean,
    private val aoBuscar: (String) -> Unit,
    private val aoEncontrar: (ArrayList<Produto>) -> Unit,
    private val aoFalhar: () -> Unit
) {

    /**
     * The class installs nothing itself; callers must pass this to setOnQueryTextListener.
     */
    val queryListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            val texto = query?.trim() ?: ""
            if (texto.isEmpty())
                // Returning true marks the submit as handled, so SearchView does not start its
                // default search intent. A blank query does nothing.
                return true

            if (buscaRemota) {
                // aoBuscar, Produto.list and both callbacks run on this new thread. aoEncontrar
                // and aoFalhar must therefore switch to the UI thread themselves before touching
                // views.
                Thread {
                    try {
                        aoBuscar(texto)
                        aoEncontrar(filtrar(Produto.list(), texto))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        aoFalhar()
                    }
                }.start()
            } else {
                filtrarAdapter(texto)
            }
            return true
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            if (!buscaRemota)
                filtrarAdapter(newText?.trim() ?: "")
            // Returning false keeps SearchView's default handling. In remote mode, typing filters
            // nothing until the query is submitted.
            return false
        }
    }

    // Products whose search fields contain the text (case-insensitive)
    private fun filtrar(produtos: List<Produto>, texto: String): ArrayList<Produto> =
        ArrayList(produtos.filter { produto ->
            val valores = produto.propertiesValues
            // The names in campos are keys of getPropertiesValues; a missing or null value never
            // matches.
            campos.any { campo -> valores[campo]?.toString()?.contains(texto, ignoreCase = true) == true }
        })

    private fun filtrarAdapter(texto: String) {
        // An empty text shows the whole list.
        val filtrados = if (texto.isEmpty()) listaProdutos else filtrar(listaProdutos, texto)
        // runOnUiThread runs at once when already on the UI thread, which is where both listener
        // callbacks run.
        activity.runOnUiThread { adapter.addAll(filtrados) }
    }

    companion object {

        fun configureView(searchView: SearchView) {
            // No width cap, so the expanded view can fill the toolbar.
            searchView.maxWidth = Int.MAX_VALUE
            searchView.imeOptions = EditorInfo.IME_ACTION_SEARCH
        }

        fun enableSearchView(searchView: SearchView) = setEnabled(searchView, true)

        fun disableSearchView(searchView: SearchView) {
            searchView.clearFocus()
            setEnabled(searchView, false)
        }

        /**
         * This recurses because disabling a ViewGroup does not disable its children, such as the
         * text field and buttons inside SearchView.
         */
        private fun setEnabled(view: View, enabled: Boolean) {
            view.isEnabled = enabled
            if (view is ViewGroup) {
                for (i in 0 until view.childCount)
                    setEnabled(view.getChildAt(i), enabled)
            }
        }
    }
}
