/*
 * Holds the dialog given at construction and dismisses it on each click of any view this listener
 * is attached to.
 */
package sb.exalla.view.produto

import android.app.Dialog
import android.view.View

// Listener para fechar o dialog
internal class ProdutoCollectionChamarVizualizadorProdutoClosure4(private val dialogDetalheProduto: Dialog) : View.OnClickListener {

    /**
     * The clicked view is ignored, so the same listener can close the dialog from several buttons.
     */
    override fun onClick(v: View?) {
        dialogDetalheProduto.dismiss()
    }
}
