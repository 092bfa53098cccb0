/*
 * Applies the payment condition chosen in a spinner to the current order when the dialog's save
 * button is clicked. The spinner shows descriptions, so the condition is found by descricao. If
 * its code equals the order's, the list is reloaded and the dialog closed with no network work.
 * Otherwise an AsyncRunnable sends the order items and clears the screen-control flag in the
 * background. On the UI thread it then sets the new code with change propagation off and, when the
 * order has items, sends the condition to the server before reloading.
 */
package sb.exalla.view.pedido

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.AlterarCondicaoPagamentoWeb
import sb.exalla.custom.behavior.EnviarItemPedidoBehavior
import sb.exalla.model.CondicaoPagamento
import sb.exalla.view.menu.MainActivityMenu

internal class SalvarCondicaoListener(private val collection: PedidoProdutoCollection, private val spinner: Spinner, private val condicaoDialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        val pedido = collection.carrinhoCompras!!.pedido
        // Kept so that the order's code can be put back if sending the new condition throws.
        val condicaoPagamentoAntiga = pedido.condicaoPagamento_codigo

        // The lookup goes by description, so descriptions must be distinct for the chosen
        // condition to be the one found.
        val pagamento = CondicaoPagamento.get("descricao = ?", spinner.selectedItem)

        // Se a nova condição de pagamento for diferente da antiga
        if (pagamento.codigo != condicaoPagamentoAntiga) {
            collection.runAsync(object : AsyncRunnable() {

                // The items are sent before the new code is set on the order. The condition itself
                // goes to the server only later, in onUiThread.
                override fun onBackground(dialog: ProgressDialog) {

                    //Enviando itens Cadastrados
                    EnviarItemPedidoBehavior(collection.carrinhoCompras!!).enviarItemPedidoWeb()

                    //vai zerar a variavel de controle de tela
                    collection.appContext!!.controleTela = false
                    collection.appContext!!.save(false)
                }

                override fun onUiThread(backgroundException: Exception?) {
                    super.onUiThread(backgroundException)

                    // A background failure leaves the order's condition untouched. Dismissing the
                    // alert opens the clients menu and closes the dialog.
                    if (backgroundException != null) {
                        collection.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
                            override fun onDismiss(di: DialogInterface?) {
                                (collection.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                condicaoDialog.dismiss()
                            }
                        })
                    } else {
                        //Alterar Condição Pagamento Pedido
                        collection.carrinhoCompras!!.pedido.desativarPropagacaoMudancas()

                        val pedido = collection.carrinhoCompras!!.pedido
                        // Propagation was switched off just above, and each branch switches it
                        // back on. The item branch does so in finally, so it is restored even when
                        // sending throws.
                        if (pedido.itensPedido.size > 0) {
                            try {
                                // The condition is looked up again from the same selectedItem
                                // instead of reusing pagamento.
                                collection.carrinhoCompras!!.pedido.condicaoPagamento_codigo = CondicaoPagamento.get("descricao = ?", spinner.selectedItem).codigo

                                // Only an order with items sends the condition to the server. An
                                // empty order just changes its code locally in the else branch.
                                AlterarCondicaoPagamentoWeb().enviarCondicaoPagamentoWeb()

                                collection.reloadCollection()
                                collection.reloadLocal()
                                condicaoDialog.dismiss()
                            } catch (e: Exception) {
                                // The code read before the click is restored, so a failed send
                                // leaves the order as it was.
                                collection.carrinhoCompras!!.pedido.condicaoPagamento_codigo = condicaoPagamentoAntiga
                                e.printStackTrace()
                                collection.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
                                    override fun onDismiss(di: DialogInterface?) {
                                        collection.reloadCollection()
                                        condicaoDialog.dismiss()
                                    }
                                })
                            } finally {
                                collection.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
                            }
                        } else {
                            val p = collection.carrinhoCompras!!.pedido
                            p.condicaoPagamento_codigo = CondicaoPagamento.get("descricao = ?", spinner.selectedItem).codigo

                            collection.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()

                            collection.reloadCollection()
                            condicaoDialog.dismiss()
                        }
                    }
                }
            })
        } else {
            // With the same condition, the list is reloaded and the dialog closed without any
            // background work.
            collection.reloadCollection()
            condicaoDialog.dismiss()
        }


    }

}
