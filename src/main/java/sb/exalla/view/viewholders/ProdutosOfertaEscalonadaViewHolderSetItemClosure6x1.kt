/*
 * After a selection completes, copies the offer's bonus quantity onto the product, unless the
 * campaign type is "X", and refreshes the holder's total on the UI thread.
 */
package sb.exalla.view.viewholders

// Runs when the product selection started from the quantity field completes.
internal class ProdutosOfertaEscalonadaViewHolderSetItemClosure6x1(
    private val outer: ProdutosOfertaEscalonadaViewHolderSetItemClosure6
) : (Throwable?) -> Unit {

    override fun invoke(it: Throwable?) {
        // Runs on the UI thread because the holder's views are both read and updated here.
        outer.activity.runOnUiThread {
            if (outer.objOferta != null) {
                if (outer.objOferta.tipoCampanha != "X") {
                    outer.produto.quantidadeBonificado = outer.objOferta.quantPedBoni.toInt()
                    outer.produto.save()
                }
                // The total uses the quantity field's current text, which must parse as an
                // integer.
                outer.holder.atualizarTotalProduto(
                    outer.produto,
                    outer.holder.quantidadeProduto.text.toString().toInt()
                )
            }
        }
    }
}
