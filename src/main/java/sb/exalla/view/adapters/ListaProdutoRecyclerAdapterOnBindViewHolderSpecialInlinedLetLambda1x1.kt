/*
 * Handles a click on the increase control of a product row. It first checks the logged-in Cliente
 * for a pending registration. If there is none, it adds one to the holder's quantity field,
 * recomputes the row total from precoComDesconto and passes the product with its new and previous
 * quantities to the adapter's atualizarProduto.
 */
package sb.exalla.view.adapters

import android.view.View
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.Cliente
import sb.exalla.model.ItemPedido
import sb.exalla.model.Produto
import sb.exalla.view.menu.MainActivityMenu

internal class ListaProdutoRecyclerAdapterOnBindViewHolderSpecialInlinedLetLambda1x1(
    private val precoComDesconto: Double,
    private val outer: ListaProdutoBinding,
    private val produtoInlined: Produto,
    private val itemPedidoInlined: ItemPedido?
) : View.OnClickListener {
    override fun onClick(it: View?) {
        val menuMainActivity = outer.adapter.activity as MainActivityMenu

        val authLoggedUser = SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler").getLoggedUser()

        val usuario = authLoggedUser?.session?.get("cliente") as Cliente

        if (menuMainActivity.cadastroPendente(usuario)) {
            outer.adapter.activity.confirmarCompletude()
        } else {
            // Empty or non-numeric text counts as 0, so a blank field becomes 1.
            val quantidadeAnterior = outer.holder.quantidadePedida.text.toString().toIntOrNull() ?: 0
            outer.holder.quantidadePedida.setText((quantidadeAnterior + 1).toString())

            // With precoComDesconto 45.0 and the field going from 2 to 3, the total shown is
            // 135.0, formatted by valor_monetario_simples.
            outer.holder.precoTotalItem.text =
                outer.adapter.activity.getString(
                    R.string.valor_monetario_simples,
                    precoComDesconto.times(outer.holder.quantidadePedida.text.toString().toInt())
                )

            // The new quantity is read back from the field just written, so the callback gets, for
            // example, (produto, 3, 2).
            outer.adapter.atualizarProduto(
                produtoInlined,
                outer.holder.quantidadePedida.text.toString().toInt(),
                quantidadeAnterior
            )
        }
    }
}
