package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.view.View

/**
 * Ação ao selecionar a opção de cancelar a ativação de uma campanha -fecha o dialog.
 *
 */
internal class OportunidadeCollectionFragmentOnItemClickClosure4(val dialog: Dialog) : View.OnClickListener {

    /**
     * Cancelling activation only closes the dialog. Nothing is changed.
     */
    override fun onClick(v: View?) = dialog.dismiss()

}
