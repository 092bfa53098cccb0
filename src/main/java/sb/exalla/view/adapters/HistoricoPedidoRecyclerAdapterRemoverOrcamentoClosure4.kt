/*
 * Completion callback that refreshes the whole adapter on the UI thread, whether cause is null or
 * not.
 */
package sb.exalla.view.adapters

internal class HistoricoPedidoRecyclerAdapterRemoverOrcamentoClosure4(
        private val adapter: HistoricoPedidoRecyclerAdapter
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) =
            adapter.activity.runOnUiThread {
                adapter.notifyDataSetChanged()
            }.let { }

}
