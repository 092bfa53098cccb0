/*
 * Reacts to choices in the saved-cards spinner of a DadosCartaoDialog. Picking the last entry
 * opens a NovoCartaoDialog that writes into the dialog's shared salvarCartaoClienteDataClass; when
 * that dialog closes, the spinner list may be rebuilt from stored Cartao rows with the new card
 * selected. Picking any other entry looks up its Cartao by number and copies its number and expiry
 * into the same shared object.
 */
package sb.exalla.view.dialogs

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import sb.exalla.R
import sb.exalla.model.Cartao

class CartaoItemSelectedListener(private val dialog: DadosCartaoDialog) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * The final adapter position is the add-card option: with 3 entries, position 2 matches
     * because 2 + 1 == 3.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        //Caso usuario selecione a opção de adicionar novo cartão
        if (position + 1 == dialog.cartoesSalvosAdapter.count) {

            val novoCartaoDialog = NovoCartaoDialog(dialog.activity, dialog.salvarCartaoClienteDataClass, true)

            novoCartaoDialog.show()

            // Runs whenever the new-card dialog closes, whether it was confirmed or cancelled.
            novoCartaoDialog.setOnDismissListener {
                if (!novoCartaoDialog.cancelado) {

                    //Caso novo cartão não seja encontrando na lista de cartões cria-se uma nova lista com o novo cartão
                    if (dialog.cartoesSalvosAdapter.getPosition(dialog.salvarCartaoClienteDataClass.numeroCartao) == -1) {

                        // The list is cleared before reloading so existing entries and the
                        // trailing add-card option are not duplicated.
                        dialog.cartoesSalvosAdapter.clear()

                        // Only this customer's cards are loaded: the key is cpf_cnpj, and the
                        // login is the email for social-network users, otherwise cpf_cliente.
                        Cartao.list("chaveCliente = ? and loginCliente = ?", arrayOf(dialog.cliente.cpf_cnpj, if (dialog.cliente.redeSocial) dialog.cliente.email else dialog.cliente.cpf_cliente)).forEach {
                            cartao -> dialog.cartoesSalvosAdapter.add(cartao.numero)
                        }
                        // The add-card option must stay last, because onItemSelected treats the
                        // final position as that option.
                        dialog.cartoesSalvosAdapter.add(dialog.context.getString(R.string.dadoscartaodialog_adicionar_cartao_item_spinner))

                        // Selects the newly added card by its number.
                        dialog.findViewById<Spinner>(R.id.saved_cards).setSelection(dialog.cartoesSalvosAdapter.getPosition(novoCartaoDialog.numeroCartaoAdicionado))
                    }
                } else if (Cartao.list().size == 0) {
                    dialog.findViewById<Spinner>(R.id.saved_cards).setSelection(0)

                    dialog.dismiss()
                }

            }
        } else {
            // The selected spinner text is the card number, used as the lookup key.
            val cartao = Cartao.get("numero = ?", dialog.cartoesSalvosAdapter.getItem(position))
            dialog.salvarCartaoClienteDataClass.numeroCartao = cartao.numero
            dialog.salvarCartaoClienteDataClass.anoVencimento = cartao.anoVenc
            dialog.salvarCartaoClienteDataClass.mesVencimento = cartao.mesVenc
        }

    }

}
