/*
 * Shows the subgroups of one product group as a list and opens the product catalog for the
 * subgroup the user picks. The group and its subgroup list arrive as serializable fragment
 * arguments. onViewCreated fills the header and the adapter, and each tapped subgroup sends its
 * own group, loaded again by code, to ProdutosCatalogoFragment. The options menu is built only
 * while the catalog tab is selected, and it reads the notification count from the shopping cart
 * set in onViewCreated.
 */
package sb.exalla.view.produto

import android.app.Activity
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
import sb.core.view.OpcaoItem
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.model.Grupo
import sb.exalla.model.SubGrupo
import sb.exalla.view.adapters.SubGrupoRecyclerAdapter
import sb.exalla.view.hometabs.BaseController
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.publicacoes.NovidadeTabHost

class ProdutoSubGrupoFragment : BaseController() {
    private var opcaoNotificacoes: OpcaoItem? = null
    private lateinit var carrinhoCompras: CarrinhoCompras
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.produto_subgrupo_fragment_layout,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cart comes from the application's IoC container under the key "carrinhoCompras".
        // onCreateOptionsMenu reads this lateinit field, so it must be assigned before the menu is
        // built.
        carrinhoCompras = SBApplication.getIocContainer()["carrinhoCompras"] as CarrinhoCompras
        val actionBar = (activity as MainActivityMenu).supportActionBar
        actionBar?.show()
        setHasOptionsMenu(true)
        val grupo = requireArguments().getSerializable("grupo") as Grupo
        // Only the list itself is cast here. Each element is cast to SubGrupo in the loop below,
        // which throws ClassCastException on any other element type.
        val listaSubGrupo = requireArguments().getSerializable("listaSubGrupo") as ArrayList<*>
        val nomeGrupo = requireView().findViewById<View>(R.id.nome_grupo) as TextView
        nomeGrupo.text = getString(R.string.view_produtoscatalogofragment_grupo_label, grupo.descricao)
        val produtoRecyclerAdapter = SubGrupoRecyclerAdapter(
            requireActivity() as Activity
        ) { subgrupo ->
            val params = Bundle()
            params.putSerializable("subgrupo", subgrupo)
            // The group is fetched again by the subgroup's grupo_codigo rather than reusing the
            // "grupo" argument. A null subgroup throws here because of the non-null assertion.
            params.putSerializable("grupo", Grupo.get("codigo = ?", subgrupo!!.grupo_codigo))
            changeFragmentTab(ProdutosCatalogoFragment(), params)
        }
        val recyclerView =
            requireView().findViewById<View>(R.id.lista_subgrupo) as RecyclerView
        recyclerView.adapter = produtoRecyclerAdapter
        // This finds the same lista_subgrupo RecyclerView again, only to give it a vertical
        // LinearLayoutManager.
        val linearLayoutManager =
            requireView().findViewById<View>(R.id.lista_subgrupo) as RecyclerView
        linearLayoutManager.layoutManager = LinearLayoutManager(context)
        for (subGrupo in listaSubGrupo) {
            produtoRecyclerAdapter.addItem(subGrupo as SubGrupo)
        }
        (requireView().findViewById(R.id.nome_grupo) as TextView).setOnClickListener { v: View? -> activity?.onBackPressed() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Outside the catalog tab nothing is inflated, so the fragment adds no menu items.
        if (isTabSelected(R.string.tab_catalogo)) {
            inflater.inflate(R.menu.carrinho_compras_actions_menu, menu)
            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)
                when (menuItem.itemId) {
                    R.id.search -> {
                        if (isTabSelected(R.string.tab_catalogo)) {
                            search(menuItem)
                        }
                    }
                    R.id.ver_notificacoes -> {
                        // Tapping the notification icon opens NovidadeTabHost on tab 0, with the
                        // NOTIFICATION flag set to true.
                        menuItem.actionView.setOnClickListener {
                            val params = Bundle()
                            params.putBoolean("NOTIFICATION", true)
                            params.putInt("tab", 0)
                            changeFragment(NovidadeTabHost(), params)
                        }
                        val txtNotificacao =
                            menuItem.actionView.findViewById<TextView>(R.id.qtd_notificacoes)
                        val pedido = carrinhoCompras.pedido
                        // Both pedido and quantNotificacao must be non-null, or this line throws.
                        // For example, a count of 3 shows "3".
                        txtNotificacao.text = "" + pedido!!.quantNotificacao!!.toInt()
                        // A count of zero hides the badge after its text has already been set.
                        if (carrinhoCompras.pedido!!.quantNotificacao == 0) {
                            val txtNotificaceq =
                                menuItem.actionView.findViewById<TextView>(R.id.qtd_notificacoes)
                            txtNotificaceq.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }
}
