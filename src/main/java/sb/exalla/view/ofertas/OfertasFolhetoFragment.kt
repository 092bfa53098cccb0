/*
 * Shows the active campaigns (CampanhaAtivada) in a list, and opens a detail screen chosen by each
 * campaign's flags when an item is tapped. The adapter is built from local data in onViewCreated
 * and dropped in onDestroyView. Refreshes go through getOfertas, which runs loadEntity on an IO
 * coroutine. When that job ends, CarregarOfertasCompletionHandler goes back to the UI thread,
 * refills the adapter from CampanhaAtivada.list() and stops the swipe spinner. A toolbar option
 * and a menu badge both open NovidadeTabHost with the notification flag set.
 */
package sb.exalla.view.ofertas

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.appbar.AppBarLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import sb.core.foundation.SBApplication
import sb.core.view.OpcaoItem
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.CampanhaAtivada
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.view.adapters.OfertasFolhetoAdapter
import sb.exalla.view.hometabs.BaseController
import sb.exalla.view.publicacoes.NovidadeTabHost

class OfertasFolhetoFragment : BaseController(), View.OnClickListener {

    /**
     * Resolved from the IoC container when the fragment is constructed; used here only to read the
     * notification count for the menu badge.
     */
    private val carrinhoCompras : CarrinhoCompras = SBApplication.getIocContainer().get("carrinhoCompras") as CarrinhoCompras
    /**
     * Assigned only inside getOfertas, so it is read only after a load has started.
     */
    private lateinit var job: Job
    private var adapter: OfertasFolhetoAdapter? = null
    private lateinit var sqlite: SQLiteDatabase
    private lateinit var opcaoNotificacoes: OpcaoItem
    /**
     * Keeps addMenus from adding the notification option again each time onViewCreated runs for
     * the same fragment instance.
     */
    private var hasActions = false

    /**
     * Receives clicks on the badge's action view, wired in onCreateOptionsMenu, and opens
     * NovidadeTabHost on tab 0.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ver_notificacoes -> {
                val args = Bundle().apply {
                    putBoolean("NOTIFICATION", true)
                    putInt("tab", 0)
                }
                changeFragment(NovidadeTabHost(), args)
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        SBApplication.injectDependencies(this)

        val toolbar = requireActivity().findViewById<View>(R.id.toolbar)
        val params = toolbar.layoutParams as AppBarLayout.LayoutParams
        // Clearing the scroll flags pins the activity toolbar, so it does not collapse while this
        // list scrolls.
        params.scrollFlags = 0

        return inflater.inflate(R.layout.ofertas_folheto_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sqlite = SBApplication.getIocContainer().get("database") as SQLiteDatabase
        // The adapter is null on first creation and again after onDestroyView, so every new view
        // gets a fresh adapter and RecyclerView setup.
        if(adapter == null) {
            val ofertasLista: ArrayList<CampanhaAtivada> = ArrayList()
            ofertasLista.addAll(CampanhaAtivada.list())

            adapter = OfertasFolhetoAdapter(ofertasLista, object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    val ofertaFrag: BaseController
                    // Automatic campaigns always take precedence; otherwise type "X" picks the
                    // scaled screen. For example, automatico=false with tipoCampanha "X" opens
                    // OfertaEscalonadaFragment, and any other type opens OfertaNormalFragment.
                    if (ofertasLista[position].automatico) {
                        ofertaFrag = OfertaAutomaticaFragment()
                    } else {
                        ofertaFrag = if (ofertasLista[position].tipoCampanha == "X")
                            OfertaEscalonadaFragment()
                        else
                            OfertaNormalFragment()
                    }
                    val bundle = Bundle()
                    bundle.putString("ofertaUID", ofertasLista[position].uid)
                    changeFragmentTab(ofertaFrag, bundle)
                }
            }, requireContext())

            exibirListaVazia()

            requireView().findViewById<RecyclerView>(R.id.lista_ofertas).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.lista_ofertas).adapter = adapter
        }


        // A restored fragment skips the automatic reload and shows only local data until the user
        // swipes to refresh.
        if (savedInstanceState == null)
            getOfertas(adapter)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getOfertas(adapter)
        }

        addMenus()
    }

    private fun addMenus() {
        if(!hasActions){
            opcaoNotificacoes = adicionarOpcao(
                getString(R.string.menu_properties_novidade),
                R.drawable.ic_notificacoes
            )
            hasActions = !hasActions
        }
    }

    /**
     * Opens the same screen as the badge click, but without a tab argument.
     */
    override fun aoSelecionarOpcao(opcao: OpcaoItem) {
        when(opcao){
            opcaoNotificacoes -> {
                val args = Bundle().apply {
                    putBoolean("NOTIFICATION", true)
                }
                changeFragment(NovidadeTabHost(), args)
            }
        }

        super.aoSelecionarOpcao(opcao)
    }


    private fun getOfertas(adapter: OfertasFolhetoAdapter?) {
        // With no view or a hidden fragment, nothing is launched, so the spinner is never turned
        // on.
        if(view != null && !isHidden) {
            // The exception handler is given a lambda that calls getOfertas again with the same
            // adapter, so a retry repeats the whole load.
            job = lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), {getOfertas(adapter)}, {})) {
                activity?.runOnUiThread {
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    }
                }

                // Loads remote data into local storage; the results are read later from
                // CampanhaAtivada.list() in the completion handler.
                loadEntity(CampanhaAtivada::class.java)
            }

            // The handler runs on success, failure and cancellation alike, so the spinner is
            // always reset.
            job.invokeOnCompletion(CarregarOfertasCompletionHandler(adapter))
        }
    }

    inner class CarregarOfertasCompletionHandler(private val adapter: OfertasFolhetoAdapter?) : (Throwable?) -> Unit {
        override fun invoke(cause: Throwable?) {
            activity?.runOnUiThread {
                // The job can finish after onDestroyView, so the handler stops here instead of
                // touching a view that no longer exists.
                if (view == null) return@runOnUiThread
                // The adapter is refilled only on success; on failure the old rows stay on screen.
                if(cause == null){
                    adapter?.clear()
                    adapter?.addAll(CampanhaAtivada.list())

                    exibirListaVazia()
                }

                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
            }
        }
    }

    /** Exibe a mensagem de lista vazia quando não há ofertas
     */
    internal fun exibirListaVazia() {
        // With a null adapter, itemCount is null rather than 0, so the empty message is hidden.
        if(adapter?.itemCount == 0)
            show(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
        else
            hide(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
    }

    /** Menu **/
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is inflated only while the home tab is selected.
        if (isTabSelected(R.string.tab_home)) {
            inflater.inflate(R.menu.ofertas_actions_menu, menu)
            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)
                when (menuItem.itemId) {

                    R.id.search -> {
                        search(menuItem)
                    }

                    R.id.ver_notificacoes -> {
                        menuItem.actionView.setOnClickListener(this)
                        (menuItem.actionView.findViewById<View>(R.id.qtd_notificacoes) as TextView).text =
                            carrinhoCompras.pedido.quantNotificacao.toInt().toString()
                        // A zero count hides the badge; any other count stays visible with its
                        // number shown.
                        if (carrinhoCompras.pedido.quantNotificacao == 0)
                            hide(menuItem.actionView.findViewById<View>(R.id.qtd_notificacoes))

                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.tab_campanha)
    }

    override fun onDestroyView() {
        // Drops the adapter so the next view builds a new one; a pending completion handler still
        // holds its own reference.
        adapter = null
        super.onDestroyView()
    }
}
