package sb.exalla.view.pedido.tabs

import android.support.v4.widget.SwipeRefreshLayout

class CampanhaCollectionOnResumeClosure(val collection: CampanhaCollection) : SwipeRefreshLayout.OnRefreshListener{

    override fun onRefresh() {
        collection.runAsync(OnResumeRefreshTask(this))
    }

}
