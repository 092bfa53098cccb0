/*
 * Shows a retry dialog on the listener's activity after a flyer image fails to load, offering to
 * reload the flyer or dismiss.
 */
package sb.exalla.view.encarte

import androidx.appcompat.app.AlertDialog

import sb.exalla.R

internal class EncarteFullScreenCarregarEncarteInlinedForEachLambda1x1(private val listener: EncarteFullScreenCarregarEncarteInlinedForEachLambda1) : Runnable {

    override fun run() {
        val builder = AlertDialog.Builder(listener.screen, R.style.MaterialDialog)
        builder.setMessage(R.string.view_encartefragment_erro_carregamento_encarte)
        builder.setTitle(R.string.error_generic_title)
        // Yes runs carregarEncarte again, which reloads every URL and not just the failed one.
        builder.setPositiveButton(R.string.confirm_yes) { _, _ -> listener.screen.carregarEncarte() }
        builder.setNegativeButton(R.string.confirm_no, null)
        builder.create()
        builder.show()
    }
}
