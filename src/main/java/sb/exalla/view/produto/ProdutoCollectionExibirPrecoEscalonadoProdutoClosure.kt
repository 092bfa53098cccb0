package sb.exalla.view.produto

import android.app.Dialog
import android.view.View

// Listener para dar um dismiss no dialog
internal class ProdutoCollectionExibirPrecoEscalonadoProdutoClosure(private val dialogPrecoEscalonadoProduto: Dialog) : View.OnClickListener {

    /**
     * Ignores the clicked view and dismisses the tiered-price dialog given at construction.
     */
    override fun onClick(v: View?) {
        dialogPrecoEscalonadoProduto.dismiss()
    }
}
