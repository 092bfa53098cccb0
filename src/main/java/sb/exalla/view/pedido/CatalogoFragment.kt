/*
 * Shows the catalog screen as a vertical list of product groups loaded from Grupo.list(). Tapping
 * a group opens a subgroup screen in the current tab, passing the group and its subgroups. When
 * the catalog tab is selected, the options menu adds search and a notifications badge whose count
 * comes from the shared shopping cart's order. Clicking the badge opens the news tab host in
 * notification mode.
 */
package sb.exalla.view.pedido

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.model.Grupo
import sb.exalla.model.SubGrupo
import sb.exalla.view.adapters.PedidoGrupoRecyclerAdapter
import sb.exalla.view.hometabs.BaseController
import sb.exalla.view.produto.ProdutoSubGrupoFragment
import sb.exalla.view.publicacoes.NovidadeTabHost

class CatalogoFragment : BaseController(), View.OnClickListener {

    /**
     * Looked up by key from the IoC container when the fragment is constructed; the cast throws if
     * that key holds another type.
     */
    private val carrinhoCompras: CarrinhoCompras = SBApplication.getIocContainer().get("carrinhoCompras") as CarrinhoCompras

    private lateinit var adapter: PedidoGrupoRecyclerAdapter

    /**
     * Only the notifications action view is handled: it opens tab 0 of the news host with the
     * NOTIFICATION flag set, and other ids are ignored.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.ver_notificacoes -> {
                val todosProdutosFragment = NovidadeTabHost()
                val args = Bundle()
                args.putBoolean("NOTIFICATION", true)
                args.putInt("tab", 0)
                changeFragment(todosProdutosFragment, args)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        SBApplication.injectDependencies(this@CatalogoFragment)
        return inflater.inflate(R.layout.catalogo_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // The callback loads the subgroups whose Grupo_codigo matches the tapped group's codigo.
        // It wraps them in an ArrayList so they can be stored with putSerializable.
        adapter = PedidoGrupoRecyclerAdapter(requireActivity()) { grupo ->
            val fragment = ProdutoSubGrupoFragment()
            val args = Bundle()
            args.putSerializable("grupo", grupo)
            args.putSerializable("listaSubGrupo", ArrayList(SubGrupo.list("Grupo_codigo = ?", arrayOf(grupo.codigo))))
            changeFragmentTab(fragment, args)
        }
        // Clearing before adding keeps a recreated view from listing every group twice.
        adapter.clear()
        val grupos = Grupo.list()
        adapter.addAll(grupos)
        requireView().findViewById<RecyclerView>(R.id.lista_grupos).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.lista_grupos).layoutManager = LinearLayoutManager(context)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Menu items are added only while the catalog tab is selected, so other tabs get none from
        // this fragment.
        if (isTabSelected(R.string.tab_catalogo)) {
            inflater.inflate(R.menu.catalogo_actions_menu, menu)
            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)
                when (menuItem.itemId) {
                    R.id.search -> {
                        search(menuItem)
                    }
                    R.id.ver_notificacoes -> {
                        // Routes badge clicks to onClick above.
                        menuItem.actionView.setOnClickListener(this)
                        val qtd = menuItem.actionView.findViewById<TextView>(R.id.qtd_notificacoes)
                        qtd.text = carrinhoCompras.pedido.quantNotificacao.toInt().toString()
                        // A count of exactly 0 hides the badge number instead of showing "0".
                        if (carrinhoCompras.pedido.quantNotificacao != null && carrinhoCompras.pedido.quantNotificacao == 0) {
                            menuItem.actionView.findViewById<TextView>(R.id.qtd_notificacoes)?.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Back switches to the first tab.
     */
    override fun onBackPressed() {
        selectTab(0)
    }

    override fun onResume() {
        super.onResume()
        // The title is reset on every resume.
        setTitle(R.string.app_name)
    }
}
