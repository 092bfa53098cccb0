/*
 * Commits the typed order quantity when the keyboard's Done action fires. The new quantity and
 * itemPedido's old quantity go to atualizarProduto, the row total is shown, and the soft keyboard
 * is closed.
 */
package sb.exalla.view.adapters

import android.app.Activity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import sb.exalla.R
import sb.exalla.model.ItemPedido
import sb.exalla.model.Produto

class ListaProdutoRecyclerAdapterOnBindViewHolderSpecialInlinedLetLambda1x3(
    private val precoComDesconto: Double,
    private val binding: ListaProdutoBinding,
    private val produto: Produto,
    private val itemPedido: ItemPedido?
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var res = false
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Empty text is first set to "0" so that both toInt calls below have a number to
            // parse.
            if (binding.holder.quantidadePedida.text.isEmpty()) {
                binding.holder.quantidadePedida.setText("0")
            }
            // A null itemPedido passes 0 as the previous quantity.
            binding.adapter.atualizarProduto.invoke(
                produto,
                binding.holder.quantidadePedida.text.toString().toInt(),
                itemPedido?.quantidade ?: 0
            )
            // Example: a precoComDesconto of 12.5 with quantity 4 shows 50.0, formatted through
            // valor_monetario_simples.
            binding.holder.precoTotalItem.text = binding.adapter.activity.getString(
                R.string.valor_monetario_simples,
                precoComDesconto * binding.holder.quantidadePedida.text.toString().toInt()
            )
            res = true
            //hideKeyboard
            val imm: InputMethodManager =
                binding.adapter.activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.holder.quantidadePedida.windowToken, 0)
        }
        // Only Done returns true and so consumes the event; other actions fall through to default
        // handling.
        return res
    }

}
