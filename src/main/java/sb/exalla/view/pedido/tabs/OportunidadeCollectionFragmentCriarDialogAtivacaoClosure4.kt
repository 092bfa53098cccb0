package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.view.View

/**
 * ação a fazer quando se seleciona o botão de cancelar a ativação - fecha o dialog.
 *
 */
internal class OportunidadeCollectionFragmentCriarDialogAtivacaoClosure4(val telaDialog: Dialog): View.OnClickListener {

    /**
     * Cancel only closes the dialog. Nothing is saved or activated.
     */
    override fun onClick(v: View?) = telaDialog.dismiss()

}
