/*
 * On click, opens a FotosProdutoDialog for the bound product, built with the row view's context
 * rather than the adapter's activity.
 */
package sb.exalla.view.adapters

import android.view.View
import sb.exalla.model.Produto
import sb.exalla.view.dialogs.FotosProdutoDialog

class ListaProdutoRecyclerAdapterOnBindViewHolderClosure1x6 (
    private val binding: ListaProdutoBinding,
    private val produto: Produto
) : View.OnClickListener {

    override fun onClick(v: View?) {
        FotosProdutoDialog(binding.holder.itemView.context, produto).show()
    }

}
