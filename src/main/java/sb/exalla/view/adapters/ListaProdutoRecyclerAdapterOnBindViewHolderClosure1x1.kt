/*
 * Opens a DetalhesProdutoDialog for the bound product's codigo on the adapter's activity whenever
 * the listener's view is clicked.
 */
package sb.exalla.view.adapters

import android.view.View
import sb.exalla.model.Produto
import sb.exalla.view.dialogs.DetalhesProdutoDialog

class ListaProdutoRecyclerAdapterOnBindViewHolderClosure1x1(private val binding: ListaProdutoBinding, private val produto: Produto) : View.OnClickListener {

    override fun onClick(v: View?) {
        DetalhesProdutoDialog(binding.adapter.activity, produto.codigo).show()
    }
}
