/*
 * Handles the confirming button of a dialog that removes an item from the cart. Removal sets the
 * item's quantity to 0 and records the change on a background task. If the item belongs to a
 * campaign, a second confirmation is shown first, and the removal runs from that confirmation's
 * listener. Both paths run the same steps in the same order: start the item edit, set quantity 0,
 * mark it edited, finish the edit, then flag and save the app context. Afterwards, success reloads
 * the list, and any exception shows a connection-failure alert that opens the clients menu when
 * dismissed. An item whose quantity is already 0 is refused with a message instead.
 */
package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import android.content.DialogInterface
import android.util.Log

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.model.ItemPedido
import sb.exalla.view.menu.MainActivityMenu

internal class CarrinhoComprasCollectionFragmentAoSelecionarAcaoClosure6(
    private val fragment: CarrinhoComprasCollectionFragment,
    private val itemPedido: ItemPedido
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The !! throws NullPointerException when indicadorCampanha is null, and the same happens
        // on the next line.
        Log.d(fragment.log, "--- tem campanha? " + itemPedido.indicadorCampanha!!)
        if (itemPedido.indicadorCampanha!!) {
            // Campaign items need this extra confirmation before anything is changed. The removal
            // runs only from the listener passed to confirm.
            fragment.confirm(R.string.confirm_exclusao_item_campanha, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    // Only a quantity of exactly 0 is refused. A null or any other value goes
                    // ahead. Example: 3 is removed, while 0 gets the bonus-product message.
                    if (itemPedido.quantidade == null || itemPedido.quantidade != 0) {
                        fragment.runAsync(object : AsyncRunnable() {
                            override fun onBackground(dialog: ProgressDialog) {
                                // The edit is started before the quantity is zeroed and finished
                                // after it, so finalizaEdicaoItem sees the item with quantity 0
                                // and the edited flag set.
                                fragment.iniciarEdicaoItemPedido(itemPedido)
                                itemPedido.quantidade = 0
                                itemPedido.quantidade_editada = true
                                fragment.finalizaEdicaoItem(itemPedido)

                                // The app context is flagged and saved after the item change,
                                // inside the same background task, so a failure there also reaches
                                // the exception handling below.
                                fragment.appContext!!.controleTelaOportunidade = true
                                fragment.appContext!!.save(false)
                            }

                            override fun onUiThread(backgroundException: Exception?) {
                                // Call super first so AsyncRunnable's own UI handling runs before
                                // this code reloads the list or shows an alert.
                                super.onUiThread(backgroundException)
                                if (backgroundException == null) {
                                    fragment.reloadCollection()
                                } else {
                                    backgroundException.printStackTrace()
                                    // Both branches show the same alert, so every background
                                    // exception, whether a timeout, an unknown host or any other,
                                    // ends at the clients menu once the alert is dismissed.
                                    if (backgroundException is TimeoutException ||
                                        backgroundException is SocketTimeoutException ||
                                        backgroundException is UnknownHostException ||
                                        backgroundException is RuntimeException
                                    ) {
                                        fragment.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
                                            override fun onDismiss(di: DialogInterface) {
                                                (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                            }
                                        })
                                    } else {
                                        fragment.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
                                            override fun onDismiss(di: DialogInterface) {
                                                (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                            }
                                        })
                                    }
                                }
                            }
                        })
                    } else {
                        // Reached only when the quantity is exactly 0.
                        fragment.alert("Produto Bonificado não pode ser excluido.")
                    }
                }
            })
        } else {
            // Non-campaign items skip the extra confirmation but apply the same 0-quantity check.
            if (itemPedido.quantidade == null || itemPedido.quantidade != 0) {
                fragment.runAsync(object : AsyncRunnable() {
                    override fun onBackground(dialog: ProgressDialog) {
                        // The same order as in the campaign path: start the edit, zero the
                        // quantity, mark it edited, then finish the edit.
                        fragment.iniciarEdicaoItemPedido(itemPedido)
                        itemPedido.quantidade = 0
                        itemPedido.quantidade_editada = true
                        fragment.finalizaEdicaoItem(itemPedido)

                        fragment.appContext!!.controleTelaOportunidade = true
                        fragment.appContext!!.save(false)
                    }

                    // The reload happens here on the UI thread, only after the background save
                    // returns without an exception.
                    override fun onUiThread(backgroundException: Exception?) {
                        super.onUiThread(backgroundException)
                        if (backgroundException == null) {
                            fragment.reloadCollection()
                        } else {
                            backgroundException.printStackTrace()
                            if (backgroundException is TimeoutException ||
                                backgroundException is SocketTimeoutException ||
                                backgroundException is UnknownHostException ||
                                backgroundException is RuntimeException
                            ) {
                                fragment.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
                                    override fun onDismiss(di: DialogInterface) {
                                        (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                    }
                                })
                            } else {
                                fragment.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
                                    override fun onDismiss(di: DialogInterface) {
                                        (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                    }
                                })
                            }
                        }
                    }
                })

            } else {
                // Reached only when the quantity is exactly 0, and no background work is started.
                fragment.alert("Produto Bonificado não pode ser excluido.")
            }
        }
    }
}
