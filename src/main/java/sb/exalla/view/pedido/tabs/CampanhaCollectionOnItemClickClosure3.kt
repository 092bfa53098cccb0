/*
 * Click handler that only dismisses the dialog passed to it.
 */
package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.view.View

class CampanhaCollectionOnItemClickClosure3(val dialog: Dialog) : View.OnClickListener{

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
