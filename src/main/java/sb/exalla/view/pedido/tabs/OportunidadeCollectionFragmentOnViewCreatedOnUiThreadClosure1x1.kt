/*
 * When a dialog belonging to an OnViewCreatedTask is dismissed, this sends the task's hosting
 * activity, cast to MainActivityMenu, to the clients menu.
 */
package sb.exalla.view.pedido.tabs

import android.content.DialogInterface
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.view.menu.MainActivityMenu

internal class OportunidadeCollectionFragmentOnViewCreatedOnUiThreadClosure1x1(val task: OnViewCreatedTask): DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) = (task.fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
}
