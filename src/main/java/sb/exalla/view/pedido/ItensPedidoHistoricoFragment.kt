/*
 * Lists the items of one saved order. The order's code arrives as the "pedidoID" argument, and
 * onViewCreated queries the Item_pedido_cadastrado rows whose Pedido_cadastrado_Codigo matches it,
 * adding each one to the adapter. The query runs on the thread that creates the view.
 */
package sb.exalla.view.pedido

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import sb.core.foundation.SBApplication
import sb.core.view.BaseCoreFragment
import sb.exalla.R
import sb.exalla.model.Item_pedido_cadastrado
import sb.exalla.view.adapters.ItemPedidoHistoricoRecyclerAdapter

class ItensPedidoHistoricoFragment : BaseCoreFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        SBApplication.injectDependencies(this)
        return inflater.inflate(R.layout.itens_pedido_historico_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerAdapter = ItemPedidoHistoricoRecyclerAdapter(requireContext())

        requireView().findViewById<RecyclerView>(R.id.itens_lista).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.itens_lista).adapter = recyclerAdapter

        // Throws NullPointerException if the fragment has no arguments; a missing "pedidoID" puts
        // null into the query arguments.
        Item_pedido_cadastrado.list("Pedido_cadastrado_Codigo = ?", arrayOf(arguments!!.getString("pedidoID"))).forEach {
            recyclerAdapter.addItem(it)
        }
    }

}
