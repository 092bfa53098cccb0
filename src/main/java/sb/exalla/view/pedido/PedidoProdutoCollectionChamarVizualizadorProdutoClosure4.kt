/*
 * Click listener that dismisses the dialog passed to its constructor, ignoring which view was
 * clicked.
 */
package sb.exalla.view.pedido

import android.app.Dialog
import android.view.View

internal class PedidoProdutoCollectionChamarVizualizadorProdutoClosure4(private val dialogDetalheProduto: Dialog) : View.OnClickListener {
    override fun onClick(view: View?){
        dialogDetalheProduto.dismiss()
    }
}
