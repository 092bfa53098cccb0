/*
 * The background step reloads the CampanhaAtivada entities into the fragment. The UI step reloads
 * the collection on success, or shows an update-error alert without leaving the screen, and in
 * both cases stops the swipe animation.
 */
package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.model.CampanhaAtivada

internal class OnResumeReloadTask(val listener: OportunidadeCollectionFragmentOnResumeClosure): AsyncRunnable() {

    override fun onBackground(dialog: ProgressDialog) {
        listener.fragment.loadEntity(CampanhaAtivada::class.java)
    }

    override fun onUiThread(backgroundException: java.lang.Exception?) {
        super.onUiThread(backgroundException)

        if(backgroundException == null) {
            listener.fragment.reloadCollection()
            listener.fragment.stopSwipeAnimator()
        } else {
            listener.fragment.alert(R.string.erro_atualizacao_colecao)
            listener.fragment.stopSwipeAnimator()
        }


    }

}
