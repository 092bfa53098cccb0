/*
 * When the card-data dialog closes with processOrder set, this copies the dialog's authorization
 * code and NSU onto the order and saves it. It reaches the fragment through the enclosing closure,
 * and a failed save is reported in a long toast.
 */
package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.content.DialogInterface
import android.widget.Toast

class CarrinhoComprasFragmentExibirDialogDadosCartaoClosure1x1 internal constructor(private val outer: CarrinhoComprasFragmentExibirDialogDadosCartaoClosure) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface) {
        if (outer.fragment.dadosCartaoDialog?.processOrder == true) {
            outer.fragment.carrinhoCompras.pedido.codigo_autorizacao = outer.fragment.dadosCartaoDialog?.codigoAutorizacao
            outer.fragment.carrinhoCompras.pedido.nsu = outer.fragment.dadosCartaoDialog?.nsu
            try {
                outer.fragment.salvarPedido()
            } catch (e: Exception) {
                e.printStackTrace()
                (dialogInterface as? Dialog)?.context?.let {
                    Toast.makeText(it, "Erro ao salvar o pedido: " + e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
