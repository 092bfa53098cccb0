/*
 * Click listener that dismisses the given dialog, whatever view was clicked.
 */
package sb.exalla.view.pedido

import android.app.Dialog
import android.view.View

/**
 * Fecha o dialog
 */
internal class DismissDialogListener(private val condicaoDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?){
        condicaoDialog.dismiss()
    }
}
