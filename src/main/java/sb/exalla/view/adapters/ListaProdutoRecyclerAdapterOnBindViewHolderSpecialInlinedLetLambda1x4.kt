/*
 * Runs the same quantity commit as the Done editor action when the quantity field loses focus.
 * Empty text becomes "0", atualizarProduto gets the new and previous quantities, and the row total
 * is recomputed. The keyboard is left alone.
 */
package sb.exalla.view.adapters

import android.view.View
import sb.exalla.R
import sb.exalla.model.ItemPedido
import sb.exalla.model.Produto

class ListaProdutoRecyclerAdapterOnBindViewHolderSpecialInlinedLetLambda1x4(
    private val precoComDesconto: Double,
    private val binding: ListaProdutoBinding,
    private val produto: Produto,
    private val itemPedido: ItemPedido?
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasfocus: Boolean) {
        if (!hasfocus) {
            if (binding.holder.quantidadePedida.text.isEmpty()) {
                binding.holder.quantidadePedida.setText("0")
            }
            // A null itemPedido passes 0 as the previous quantity.
            binding.adapter.atualizarProduto.invoke(
                produto,
                binding.holder.quantidadePedida.text.toString().toInt(),
                itemPedido?.quantidade ?: 0
            )
            binding.holder.precoTotalItem.text = binding.adapter.activity.getString(
                R.string.valor_monetario_simples,
                precoComDesconto * binding.holder.quantidadePedida.text.toString().toInt()
            )
        }
    }

}
