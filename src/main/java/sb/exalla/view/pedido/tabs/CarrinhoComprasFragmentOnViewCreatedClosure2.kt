/*
 * Handles a request to change an item's quantity: items for which bonificado holds get an
 * informational dialog on the UI thread, and all others go to alterarQuantidadeItem.
 */
package sb.exalla.view.pedido.tabs

import androidx.appcompat.app.AlertDialog

import sb.exalla.R
import sb.exalla.model.ItemPedido

internal class CarrinhoComprasFragmentOnViewCreatedClosure2(
        private val fragment: CarrinhoComprasFragment
) : (ItemPedido) -> Unit {

    override fun invoke(itemPedido: ItemPedido) {

        if (fragment.bonificado(itemPedido)) {

            // With no attached activity the dialog is not shown.
            fragment.activity?.runOnUiThread {

                val builder = AlertDialog.Builder(fragment.requireContext(), R.style.MaterialDialog)
                builder.setMessage(R.string.tentativa_edicao_bonificado).setNeutralButton(R.string.ok, null)
                builder.create().show()
            }
        } else {

            fragment.alterarQuantidadeItem(itemPedido)
        }
    }
}
