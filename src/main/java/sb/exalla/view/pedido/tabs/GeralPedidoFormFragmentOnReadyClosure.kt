/*
 * On click, asks for confirmation and then either saves the order or, when the order's
 * opportunities have not been viewed, shows an alert that sends the user to another tab.
 */
package sb.exalla.view.pedido.tabs

import android.content.DialogInterface
import android.view.View
import sb.core.view.BaseTabHostFragment
import sb.exalla.R

internal class GeralPedidoFormFragmentOnReadyClosure(private val fragment: GeralPedidoFormFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.confirm(R.string.confirm_enviar_pedido, DialogInterface.OnClickListener { _, _ ->
            if (fragment.carrinhoCompras!!.pedido.oportunidade_visualizada!!) {
                fragment.salvarPedido()
            } else {
                // On dismissal this selects tab index 2, which needs the parent fragment to be a
                // BaseTabHostFragment.
                val msgOportunidades = DialogInterface.OnDismissListener {
                    (fragment.parentFragment as BaseTabHostFragment).selectTab(2)
                }

                fragment.alert(R.string.mensagem_oportunidades, msgOportunidades)
            }
        })
    }

}
