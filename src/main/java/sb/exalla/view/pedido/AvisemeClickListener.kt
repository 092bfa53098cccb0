/*
 * Button click handler that starts an AvisemeAsync task for the given product and button through
 * the PedidoProdutoCollection's runAsync.
 */
package sb.exalla.view.pedido

import android.view.View
import android.widget.Button
import sb.exalla.model.Produto

internal class AvisemeClickListener(
    val collection: PedidoProdutoCollection,
    val produto: Produto,
    val btnAviseme: Button) : View.OnClickListener {

    override fun onClick(v: View) {
        collection.runAsync(AvisemeAsync(collection, produto, btnAviseme))
    }
}
