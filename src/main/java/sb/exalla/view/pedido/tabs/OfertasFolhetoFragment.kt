/*
 * Shows the active campaigns as offers in a list that can be refreshed, and lets the user open one
 * or reach the notifications and payment screens from the toolbar. When the view is ready, the
 * list and its click handler are bound to one shared list, and the campaigns are loaded in a
 * coroutine. When that coroutine finishes, its completion handler refills the adapter and stops
 * the refresh spinner on the UI thread. Before the payment information action is chosen,
 * setCarrinhoCompras must have been called.
 */
package sb.exalla.view.pedido.tabs

import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import java.util.HashMap

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import sb.core.foundation.SBApplication
import sb.core.view.BaseFragment
import sb.core.view.OpcaoItem
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.enums.OrderTabNames
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.CampanhaAtivada
import sb.exalla.view.adapters.OfertasFolhetoAdapter
import sb.exalla.view.dialogs.FiltroOfertasDialog
import sb.exalla.view.dialogs.InformacoesPagamentoDialog
import sb.exalla.view.home.HomeTabHost
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.ofertas.OfertaAutomaticaFragment
import sb.exalla.view.ofertas.OfertaManualFragment

class OfertasFolhetoFragment : BaseFragment() {
    /**
     * Maps each filter label shown by FiltroOfertasDialog to a query over CampanhaAtivada.
     */
    private val filterElements: HashMap<String, String> = HashMap()
    /**
     * Holds the query chosen in the filter dialog, starting at the unfiltered default.
     */
    private var select: String? = "SELECT codigoBon FROM CampanhaAtivada"

    private lateinit var carrinhoCompras: CarrinhoCompras
    private lateinit var opcaoNotificacoes: OpcaoItem
    private lateinit var opcaoCondicaoPagamento: OpcaoItem
    /**
     * Guards addMenus so that the two options are added only once per fragment instance, even if
     * the view is created again.
     */
    private var hasActions = false

    /**
     * Holds the most recent load coroutine and is replaced on each call to getOfertas.
     */
    private lateinit var job: Job

    private val selectDefaultValue = "SELECT codigoBon FROM CampanhaAtivada"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        SBApplication.injectDependencies(this)

        // Map keys are fixed, so running onCreateView again overwrites these entries instead of
        // adding more.
        filterElements["Todos"] = selectDefaultValue
        filterElements["Desconto"] = "SELECT codigoBon FROM CampanhaAtivada where tipoCampanha = 'X'"
        filterElements["Bonificação"] = "SELECT codigoBon FROM CampanhaAtivada where tipoCampanha <> 'X'"

        return inflater.inflate(R.layout.ofertas_folheto_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast requires the host activity to be a MainActivityMenu, or a ClassCastException is
        // thrown.
        val menuActivity = (activity as MainActivityMenu)
        val toolbar: Toolbar? = activity?.findViewById(R.id.toolbar)
        menuActivity.setSupportActionBar(toolbar)

        val dialog = FiltroOfertasDialog(context!!, filterElements)
        dialog.setCanceledOnTouchOutside(false)
        // If the dialog has no filter chosen, select falls back to the default query, so it never
        // stays null.
        dialog.setOnDismissListener {
            select = dialog.filtroSelect
            if(select == null)
                select = selectDefaultValue

            toast(R.string.campanha_filtro_toast)
        }

        // The adapter gets this same list, and the click listener reads the tapped campaign from
        // it by position.
        val ofertasLista = ArrayList<CampanhaAtivada>()

        val ofertaListener = object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val automatico = ofertasLista[position].automatico
                // The campaign's automatico flag decides which detail fragment opens, and the
                // campaign goes to it under the "oferta" key.
                val fragment: Fragment = if (automatico) OfertaAutomaticaFragment() else OfertaManualFragment()

                val bundle = Bundle()
                bundle.putSerializable("oferta", ofertasLista[position])

                (activity as MainActivityMenu).changeFragment(fragment, bundle)
            }
        }

        val adapter = OfertasFolhetoAdapter(ofertasLista, ofertaListener, context!!)

        view.findViewById<RecyclerView>(R.id.lista_ofertas).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.lista_ofertas).adapter = adapter

        getOfertas(adapter)

        val swipeRefreshLayout: SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            getOfertas(adapter)
        }

        addMenus()
    }

    private fun addMenus() {
        if (!hasActions) {
            opcaoNotificacoes = adicionarOpcao(getString(R.string.menu_properties_novidade), R.drawable.ic_notificacoes)
            opcaoCondicaoPagamento = adicionarOpcao(getString(R.string.condicaopagamento_label), R.drawable.ic_condicao_pagamento_white)
            // Flips false to true, so the block above cannot run again.
            hasActions = hasActions.not()
        }
    }

    override fun aoSelecionarOpcao(opcao: OpcaoItem?) {
        super.aoSelecionarOpcao(opcao)
    }

    private fun getOfertas (adapter: OfertasFolhetoAdapter) {
        // Clears the old rows first, so a pull to refresh does not show entries twice.
        adapter.clear()

        // A load error is caught inside the coroutine and shown as an alert, so the job still ends
        // normally afterwards.
        job = GlobalScope.launch {
            try {
                loadEntity(CampanhaAtivada::class.java)
            } catch(e: Exception) {
                e.printStackTrace()
                alert(R.string.erro_generico)
            }

            activity?.runOnUiThread{
                // The view may already be gone when this runs, so the spinner is touched only if
                // the layout is still there.
                if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null){
                    val swipeRefreshLayout: SwipeRefreshLayout = view!!.findViewById(R.id.swipeRefreshLayout)
                    swipeRefreshLayout.isRefreshing = true
                }
            }
        }

        // The handler receives a null cause after a normal end, even one that followed a caught
        // error, and a non-null cause only if the job fails or is cancelled.
        job.invokeOnCompletion(CarregarOfertasCompletionHandler(adapter))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater?.inflate(R.menu.ofertas_actions_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item?.itemId) {
        R.id.action_notificacoes -> {

            (activity as MainActivityMenu).changeFragment(HomeTabHost())
            true
        }
        R.id.action_info_pagamento -> {

                // carrinhoCompras is lateinit, so choosing this action before setCarrinhoCompras
                // throws UninitializedPropertyAccessException.
                InformacoesPagamentoDialog(context!!, carrinhoCompras, OrderTabNames.OPORTUNIDADES).apply {
                    show()

                    setCancelable(false)
                    setOnDismissListener {
                        val rootView = activity?.findViewById<View>(android.R.id.content)
                        // The Snackbar is anchored to the activity's content root, so that view
                        // must exist when the dialog is dismissed.
                        Snackbar.make(rootView!!, R.string.inf_atualizadas, Snackbar.LENGTH_SHORT).show()
                    }
                }

                true
            }
        else ->  super.onOptionsItemSelected(item)
    }

    // Fills the adapter with the loaded campaigns and stops the refresh indicator
    inner class CarregarOfertasCompletionHandler(private val adapter: OfertasFolhetoAdapter) : Function1<Throwable?, Unit> {
        /**
         * Rows are added only when cause is null, and the list is read from CampanhaAtivada.list()
         * rather than from the coroutine. The spinner is stopped whether the load succeeded or
         * not.
         */
        override fun invoke(cause: Throwable?) {
            if(cause == null){
                activity?.runOnUiThread {
                    val listaCampanhasAtivadas = CampanhaAtivada.list()
                    listaCampanhasAtivadas.forEach { adapter.addItem(it) }
                }
            }

            activity?.runOnUiThread {
                if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null){
                    val swipeRefreshLayout: SwipeRefreshLayout = view!!.findViewById(R.id.swipeRefreshLayout)
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }

    }

    /**
     * Must be called before the payment information action is used.
     */
    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras){
        this.carrinhoCompras = carrinhoCompras
    }
}
