/*
 * Displays the products of an activated offer. The offer arrives serialized under the "oferta"
 * argument, and its semicolon-separated product codes are looked up one by one on a background
 * coroutine. Each matching ItemPedido is posted to the UI thread and appended to the adapter, so
 * rows appear as each lookup finishes.
 */
package sb.exalla.view.ofertas

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import sb.exalla.R
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.ItemPedido
import sb.exalla.model.Produto
import sb.exalla.view.adapters.ProdutosOfertaRecyclerAdapter

class OfertaManualFragment : Fragment()
{
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.oferta_manual_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        //Recebe a oferta passada nos argumentos
        val oferta : CampanhaAtivada = arguments!!.getSerializable("oferta") as CampanhaAtivada

        // For example "A1;B2" gives ["A1", "B2"], while an empty string gives one empty code.
        val codigoProdAtiv: List<String> = oferta.codigoProdAtiv.split(";")
        val produtoList = mutableListOf<Produto>()
        val adapter = ProdutosOfertaRecyclerAdapter(context!!)

        getView()!!.findViewById<RecyclerView>(R.id.lista_produtos_oferta).layoutManager =
            LinearLayoutManager(context)

        getView()!!.findViewById<RecyclerView>(R.id.lista_produtos_oferta).adapter = adapter

        GlobalScope.launch {
            codigoProdAtiv.forEach {
                produtoList.add(Produto.get("codigo = ?", it))
                val itemPedido = ItemPedido.get("Produto_codigo = ?", it)

                // Adapter changes run on the main thread; if the fragment is no longer attached to
                // an activity, the item is skipped.
                activity?.runOnUiThread {
                    adapter.addItem(itemPedido)
                }
            }
        }
    }
}
