/*
 * Shows the store list. Once the view exists, it shows the toolbar, fills a LojaRecyclerAdapter
 * with the entries from Loja.list() and attaches it to the loja_lista RecyclerView with a linear
 * layout. The title is set again on each resume.
 */
package sb.exalla.view.quemsomos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.model.Loja
import sb.exalla.view.BaseFragment
import sb.exalla.view.adapters.LojaRecyclerAdapter

class LojasFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.lojas_fragment_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Toolbar.
        showToolbar()

        val adapter = LojaRecyclerAdapter(requireContext())
        adapter.addAll(Loja.list())
        // If loja_lista is absent from the layout, the safe calls skip both assignments and the
        // list simply does not appear.
        requireView().findViewById<RecyclerView>(R.id.loja_lista)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.loja_lista)?.layoutManager = LinearLayoutManager(context)

    }

    override fun onResume() {
        super.onResume()

        // Set here rather than in onViewCreated so the title is applied again each time the
        // fragment returns to the foreground.
        setTitle(R.string.view_principalmenu_lojas_menu)
    }

}
