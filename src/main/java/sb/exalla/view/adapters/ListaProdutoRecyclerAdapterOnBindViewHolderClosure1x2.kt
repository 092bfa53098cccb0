/*
 * On click, passes the bound product to the adapter's filtrarMarca function; the clicked view
 * itself is ignored.
 */
package sb.exalla.view.adapters

import android.view.View
import sb.exalla.model.Produto

class ListaProdutoRecyclerAdapterOnBindViewHolderClosure1x2  (
    private val binding: ListaProdutoBinding,
    private val produto: Produto
) : View.OnClickListener {

    override fun onClick(v: View?) {
        binding.adapter.filtrarMarca.invoke(produto)
    }

}
