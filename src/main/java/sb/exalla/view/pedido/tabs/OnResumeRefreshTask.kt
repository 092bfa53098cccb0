/*
 * Refreshes campaigns for the current order in the background. When controleTela is set, it
 * activates campaigns on the web first. It then loads the matching Campanha entities. On the UI
 * thread it reloads on success or shows the error message.
 */
package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import sb.core.util.AsyncRunnable
import sb.exalla.custom.behavior.AtivarCampanhaBehavior
import sb.exalla.model.Campanha

class OnResumeRefreshTask(private val listener:CampanhaCollectionOnResumeClosure) : AsyncRunnable(){

    override fun onBackground(dialog: ProgressDialog) {

        // The flag is cleared and saved only after ativarCampanhaWeb returns. If that call throws,
        // the flag stays true and the next refresh tries again.
        if (listener.collection.appContext!!.controleTela!!) {
            AtivarCampanhaBehavior(listener.collection.carrinhoCompras).ativarCampanhaWeb()
            listener.collection.appContext!!.controleTela = false
            listener.collection.appContext!!.save(false)
        }

        // Loads Campanha rows whose pedido_cadastrado.codigo equals the order's pre_orcamento.
        listener.collection.loadEntity(arrayOf(Campanha::class.java), *arrayOf("pedido_cadastrado.codigo = ${listener.collection.carrinhoCompras!!.pedido.pre_orcamento}"))

    }

    override fun onUiThread(backgroundException: Exception?) {

        if(backgroundException == null){
            listener.collection.reloadCollection()

            // The swipe animation is stopped in both branches so the refresh indicator never stays
            // visible.
            listener.collection.stopSwipeAnimator()
        } else {
            listener.collection.alert(backgroundException.message)

            listener.collection.stopSwipeAnimator()
        }
    }
}
