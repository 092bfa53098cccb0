/*
 * Handles a request to remove an item from the order. Items for which fragment.bonificado is true
 * are refused with an OK-only dialog, campaign items are removed only after the user confirms, and
 * all other items are removed at once.
 */
package sb.exalla.view.pedido.tabs

import androidx.appcompat.app.AlertDialog

import sb.exalla.R
import sb.exalla.model.ItemPedido

internal class CarrinhoComprasFragmentOnViewCreatedClosure(
        private val fragment: CarrinhoComprasFragment
) : (ItemPedido) -> Unit {

    override fun invoke(itemPedido: ItemPedido) {

        if (!fragment.bonificado(itemPedido)) {

            if (itemPedido.indicadorCampanha) {

                val builder = AlertDialog.Builder(fragment.requireContext(), R.style.MaterialDialog)

                builder.setMessage(R.string.confirm_exclusao_item_campanha)

                builder.setPositiveButton(R.string.confirm_yes) { _, _ ->

                    fragment.removerItemPedido(itemPedido)
                }

                // Declining closes the dialog and leaves the item in the order.
                builder.setNegativeButton(R.string.confirm_no) { _, _ -> }

                builder.create()
                builder.show()

            } else {

                fragment.removerItemPedido(itemPedido)
            }
        } else {

            val builder = AlertDialog.Builder(fragment.requireContext(), R.style.MaterialDialog)
            builder.setMessage(R.string.view_carrinhocompras_exclusao_proibida)
            builder.setNeutralButton(R.string.ok, null)
            builder.create()
            builder.show()
        }
    }
}
