/*
 * Handles a click on the decrease control of a product row. It removes one from the holder's
 * quantity field, updates the row total and reports the product with its new and previous
 * quantities to atualizarProduto.
 */
package sb.exalla.view.adapters

import android.view.View
import sb.exalla.R
import sb.exalla.model.ItemPedido
import sb.exalla.model.Produto

internal class ListaProdutoRecyclerAdapterOnBindViewHolderSpecialInlinedLetLambda1x2(
    private val precoComDesconto: Double,
    private val outer: ListaProdutoBinding,
    private val produtoInlined: Produto,
    private val itemPedidoInlined: ItemPedido?
) : View.OnClickListener {
    override fun onClick(it: View?) {
        // Acts only when the field parses to a positive number, so the quantity never drops below
        // zero, and blank or non-numeric text is ignored.
        if ((outer.holder.quantidadePedida.text.toString().toIntOrNull() ?: 0) > 0) {
            val quantidadeAnterior = outer.holder.quantidadePedida.text.toString().toInt()

            outer.holder.quantidadePedida.setText((quantidadeAnterior - 1).toString())

            // Going from 3 to 2 with precoComDesconto 45.0 shows a total of 90.0.
            outer.holder.precoTotalItem.text =
                outer.adapter.activity.getString(
                    R.string.valor_monetario_simples,
                    precoComDesconto.times(outer.holder.quantidadePedida.text.toString().toInt())
                )

            // The callback receives (produto, 2, 3) in that example.
            outer.adapter.atualizarProduto(
                produtoInlined,
                outer.holder.quantidadePedida.text.toString().toInt(),
                quantidadeAnterior
            )
        }
    }
}
