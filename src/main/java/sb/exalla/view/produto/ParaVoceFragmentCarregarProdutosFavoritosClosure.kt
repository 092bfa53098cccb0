/*
 * Runnable that shows an error dialog for an incomplete registration; Yes calls completarCadastro
 * on the hosting MainActivityMenu and No only dismisses. It uses requireContext, so it must run
 * while the fragment is attached.
 */
package sb.exalla.view.produto

import androidx.appcompat.app.AlertDialog
import sb.exalla.R
import sb.exalla.view.menu.MainActivityMenu

class ParaVoceFragmentCarregarProdutosFavoritosClosure(val context: ParaVoceFragment) : Runnable {
    override fun run() {
        AlertDialog.Builder(
            context.requireContext(),
            R.style.MaterialDialog
        )
            .setTitle(R.string.error_generic_title)
            .setMessage(R.string.erro_acesso_cadastroincompleto)
            .setPositiveButton(R.string.confirm_yes) { _, _ ->
                (context.activity as MainActivityMenu).completarCadastro()
            }
            .setNegativeButton(R.string.confirm_no) { _, _ -> }
            .create()
            .show()
    }
}
