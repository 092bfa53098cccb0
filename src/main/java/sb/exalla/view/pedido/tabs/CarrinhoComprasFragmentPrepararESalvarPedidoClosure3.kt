/*
 * Sends the given nota and comment through the entity persister. Then, on the UI thread, it shows
 * a confirmation, closes the main dialog and switches to the order history screen.
 */
package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.os.Bundle

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.pedido.HistoricoPedidoFragment

internal class CarrinhoComprasFragmentPrepararESalvarPedidoClosure3(
        private val fragment: CarrinhoComprasFragment,
        private val nota: Int,
        private val comentario: String,
        private val dialogPrincipal: Dialog
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        val obj = JSONObject()
        obj.put("NOTA", nota)
        obj.put("COMENTARIO", comentario)

        // Looked up by the key entityPersister; if a different type is registered there, this cast
        // throws.
        val persister = SBApplication.getIocContainer().get("entityPersister") as ExallaEntityPersister

        persister.enviarAvaliacao(obj)

        // When the fragment has no activity, none of these UI steps run.
        fragment.activity?.runOnUiThread {

            fragment.alert(R.string.view_carrinhocompras_msg_opiniao)

            dialogPrincipal.dismiss()

            val bundle = Bundle()

            bundle.putBoolean("goBack", false)

            (fragment.activity as MainActivityMenu).changeFragment(HistoricoPedidoFragment(), bundle)
        }
    }
}
