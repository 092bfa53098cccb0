/*
 * Validates a quantity typed for one order item and, if it passes, saves the edited item on a
 * background task and reloads the cart list. The typed value must be a multiple of the item's sale
 * multiple and no more than its stock, and the cart must still be within the client's credit
 * limit. The item's quantity is changed in place before the credit check and put back from
 * quantidadeAntiga if the check fails. That single-slot array is shared with the caller, so the
 * previous quantity stays readable after this handler returns.
 */
package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.model.ItemPedido
import sb.exalla.view.menu.MainActivityMenu

internal class CarrinhoComprasCollectionFragmentAoSelecionarAcaoClosure4(
    private val fragment: CarrinhoComprasCollectionFragment,
    private val quantidadeAntiga: Array<Int?>,
    private val txtQuantidade: EditText,
    private val itemPedido: ItemPedido,
    private val acaoDialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Reset first, so an empty field returns with the shared slot at 0 rather than a value
        // from an earlier click.
        quantidadeAntiga[0] = 0
        var quantidade = 0

        if (txtQuantidade.text != null) {
            if (txtQuantidade.text.toString().isNotEmpty()) {
                quantidadeAntiga[0] = itemPedido.quantidade
                // toInt throws NumberFormatException for text that is not a whole number or is
                // outside the Int range, and nothing here catches it.
                quantidade = txtQuantidade.text.toString().toInt()

            } else {
                fragment.alert("Campo Vazio!")
                return
            }
        } else {
            fragment.alert("Campo Vazio!")
            return
        }

        //Verificar se a quantidade colocada no campo é multipla da quantidade definida para venda.
        if (fragment.isMultiple(quantidade, Integer.valueOf(itemPedido.multiploVenda))) {
            //Verificar se a quantidade colocada no campo é maior que o estoque.
            //se for preserva a quantidade antiga.
            quantidadeAntiga[0] = itemPedido.quantidade
            // The new quantity is written before the stock comparison, so each branch below must
            // set the item back itself when it rejects the value.
            itemPedido.quantidade = quantidade
            // Example: with stock 10, typing 12 goes to the else branch and typing 10 continues to
            // the credit check.
            if (quantidade <= Integer.valueOf(itemPedido.estoque)) {
                txtQuantidade.setText(quantidade.toString())
                itemPedido.quantidade = quantidade

                //Verificar se tem limite de credito disponivel para finalizar venda.
                if (fragment.clienteSemLimiteCreditoDisponivel(fragment.carrinhoCompras!!)) {
                    // Rolls back both the item and the field to the previous quantity, so a
                    // rejected edit leaves the cart as it was.
                    itemPedido.quantidade = quantidadeAntiga[0]
                    txtQuantidade.setText(quantidadeAntiga[0].toString())
                    fragment.dialogLimiteCredito()
                    return
                }
            } else {
                // When stock is too low and the previous quantity was nonzero, the item keeps that
                // previous value and the code below still saves it.
                txtQuantidade.setText(quantidadeAntiga[0].toString())
                fragment.alert("Estoque Insuficiente")
                if (quantidadeAntiga[0] != null && quantidadeAntiga[0] == 0) {
                    itemPedido.quantidade = quantidadeAntiga[0]
                    return
                } else {
                    itemPedido.quantidade = quantidadeAntiga[0]
                }
            }

            //Alterar a quantidade do item.
            txtQuantidade.setText(quantidade.toString())
            // The edit is marked, finished and saved off the UI thread, and the list is reloaded
            // only once that work completes.
            fragment.runAsync(object : AsyncRunnable() {
                override fun onBackground(dialog: ProgressDialog) {
                    itemPedido.quantidade_editada = true
                    fragment.finalizaEdicaoItem(itemPedido)
                    fragment.appContext!!.controleTelaOportunidade = true
                    fragment.appContext!!.save(false)
                }

                // Call super first so AsyncRunnable can finish its own UI handling before this
                // code reloads the list or shows an alert.
                override fun onUiThread(backgroundException: Exception?) {
                    super.onUiThread(backgroundException)
                    if (backgroundException == null) {
                        fragment.reloadCollection()
                        acaoDialog.dismiss()
                    } else {
                        backgroundException.printStackTrace()
                        // Both branches show the same alert, so every background exception ends
                        // with the connection-failure message, a jump to the clients menu and the
                        // action dialog closed.
                        if (backgroundException is TimeoutException ||
                            backgroundException is SocketTimeoutException ||
                            backgroundException is UnknownHostException ||
                            backgroundException is RuntimeException
                        ) {
                            fragment.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
                                override fun onDismiss(di: DialogInterface) {
                                    (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                    acaoDialog.dismiss()
                                }
                            })
                        } else {
                            fragment.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
                                override fun onDismiss(di: DialogInterface) {
                                    (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                    acaoDialog.dismiss()
                                }
                            })
                        }
                    }
                }
            })
        } else {
            // Here the slot holds the item's quantity read at the start. Example: with a multiple
            // of 6, typing 10 is refused and the field shows the old value again.
            txtQuantidade.setText(quantidadeAntiga[0].toString())
            fragment.alert("Só é possível inserir quantidade multipla de " + itemPedido.multiploVenda + " para este produto!")
        }

    }
}
