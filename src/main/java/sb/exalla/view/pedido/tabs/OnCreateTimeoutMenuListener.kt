/*
 * When the connection-failure alert for timeout, host or runtime exceptions during onCreate
 * loading is dismissed, this sends the hosting MainActivityMenu to the clients menu.
 */
package sb.exalla.view.pedido.tabs

import android.content.DialogInterface
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.view.menu.MainActivityMenu

/**
 * dismiss listener para exibir erro de conexão.
 *
 */
internal class OnCreateTimeoutMenuListener(val task: OportunidadeCollectionFragmentOnCreateClosure): DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) = (task.fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
}
