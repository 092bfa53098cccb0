/*
 * Completion callback that runs on the UI thread and, when the fragment holds an offer, marks it
 * altered and saves it. It then refreshes order and campaigns on success, or re-enables item
 * editing and hides the progress bar on error. With no offer it re-enables editing, hides the
 * progress bar and shows a generic error alert.
 */
package sb.exalla.view.ofertas

import android.view.View
import android.widget.ProgressBar

import sb.exalla.R

class OfertaNormalFragmentAtualizarPedidoClosure4(
    private val fragment: OfertaNormalFragment
) : (Throwable?) -> Unit {

    override fun invoke(error: Throwable?) {
        // Skipped entirely when the fragment has no activity.
        fragment.activity?.runOnUiThread {
            val frag = fragment
            val ativada = frag.oferta

            if (ativada != null) {
                ativada.alterado = true
                ativada.save(false)

                if (error == null) {
                    frag.atualizarPedidoECampanhas(ativada)
                } else {
                    frag.adapter?.enableItemAlteration()
                    frag.view!!
                        .findViewById<ProgressBar>(R.id.progressBar)
                        ?.visibility = View.GONE
                }
            } else {
                frag.adapter?.enableItemAlteration()
                frag.view!!
                    .findViewById<ProgressBar>(R.id.progressBar)
                    ?.visibility = View.GONE
                frag.alert(R.string.erro_generico)
            }
        }
    }
}
