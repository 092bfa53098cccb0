/*
 * Pull-to-refresh listener that starts OnResumeRefreshTask, passing itself so the task can reach
 * the collection.
 */
package sb.exalla.view.pedido.tabs

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class CampanhaCollectionOnResumeClosure(val collection: CampanhaCollection) : SwipeRefreshLayout.OnRefreshListener{

    override fun onRefresh() {
        collection.runAsync(OnResumeRefreshTask(this))
    }

}
