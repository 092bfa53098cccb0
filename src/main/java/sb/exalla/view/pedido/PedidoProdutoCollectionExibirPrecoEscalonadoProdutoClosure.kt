/*
 * Click listener that keeps one dialog and dismisses it on any click; the clicked view, possibly
 * null, is never used.
 */
package sb.exalla.view.pedido

import android.app.Dialog
import android.view.View

/**
 * Fecha o dialog
 */
internal class PedidoProdutoCollectionExibirPrecoEscalonadoProdutoClosure(private val dialogPrecoEscalonadoProduto: Dialog) : View.OnClickListener {
    override fun onClick(v: View?){
        dialogPrecoEscalonadoProduto.dismiss()
    }
}
