/*
 * Click listener that opens the product details dialog for the favorite's codigo, using the stored
 * activity as its context. It does nothing when the activity is null.
 */
package sb.exalla.view.viewholders

import android.app.Activity
import android.view.View

import sb.exalla.model.ProdutoFavorito
import sb.exalla.view.dialogs.DetalhesProdutoDialog

internal class ParaVoceViewHolderSetItemClosure2(
    private val activity: Activity?,
    private val produtoFavorito: ProdutoFavorito
) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity?.let {
            DetalhesProdutoDialog(it, produtoFavorito.codigo).show()
        }
    }
}
