/*
 * Shows the client list given at construction in a RecyclerView. Each view holder is created with
 * the shared click listener, and binding passes the client at the bound position to the holder's
 * insertData.
 */
package sb.exalla.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.ListaCliente
import sb.exalla.view.viewholders.EscolhaClienteRecylerViewHolder

class EscolhaClienteRecyclerAdapter(
    private val itemClickListener: ItemClickListener,
    items: List<ListaCliente>
) :
    RecyclerView.Adapter<EscolhaClienteRecylerViewHolder>() {

    /**
     * Kept as the list passed in, not copied; nothing here changes it, so the item count only
     * changes if the caller changes that list.
     */
    private val listaClientes: List<ListaCliente> = items



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EscolhaClienteRecylerViewHolder {

        val mView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.escolha_cliente_recycler_view_holder_layout, parent, false)
        // Every holder shares the one itemClickListener passed to the adapter.
        return EscolhaClienteRecylerViewHolder(mView, itemClickListener)

    }

    override fun getItemCount(): Int {

        return listaClientes.size

    }

    override fun onBindViewHolder(holder: EscolhaClienteRecylerViewHolder, position: Int) {

        holder.insertData(listaClientes[position])
    }
}
