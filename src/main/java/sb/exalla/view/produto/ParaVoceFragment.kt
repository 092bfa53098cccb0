/*
 * Shows the signed-in customer's product lists in a swipe-to-refresh list, where each product can
 * be favorited and each list can be opened in the full catalog. A reload clears local favorites
 * and posts the customer's identifiers to the "listamagica" host from an IO coroutine. Once the
 * reply arrives, it replaces the stored products, lists, price tables and suggestions, and a
 * completion callback takes over. The fragment also wires a horizontal suggestions strip from the
 * activity layout that hides itself five seconds after scrolling stops. It reacts to app events
 * for tab changes and network progress between onCreateView and onDestroyView.
 */
package sb.exalla.view.produto

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.custom.behavior.EnviarItemPedidoBehavior
import sb.exalla.enums.RequestCodesAndEvents
import sb.exalla.model.AppContext
import sb.exalla.model.Cliente
import sb.exalla.model.Grupo
import sb.exalla.model.ListaProduto
import sb.exalla.model.ProdutoFavorito
import sb.exalla.model.SubGrupo
import sb.exalla.model.TabelaPreco
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.NetworkRequester
import sb.exalla.utils.ProdutoUtils
import sb.exalla.utils.Security
import sb.exalla.view.adapters.ParaVoceRecyclerAdapter
import sb.exalla.view.adapters.ProdutosSugeridosRecyclerAdapter
import sb.exalla.view.hometabs.BaseController
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.publicacoes.NovidadeTabHost

class ParaVoceFragment : BaseController(), View.OnClickListener {

    /**
     * Resolved from the IoC container when the fragment is constructed. It supplies the
     * notification count for the menu badge and the order items sent on tab transitions.
     */
    private val carrinhoCompras = SBApplication.getIocContainer().get<CarrinhoCompras>("carrinhoCompras")
    /**
     * A cancelled java.util.Timer cannot be reused, and a TimerTask can be scheduled only once, so
     * the scroll listener replaces both together whenever dragging starts.
     */
    var timer = Timer()
    var ocultarListaSugeridosTimerTask = criarTimerTask()
    /**
     * Set when a reload starts. While it is true, onVisible skips both the reload and the
     * suggestions wiring.
     */
    internal var carregando = false
    internal var adapter: ParaVoceRecyclerAdapter? = null
    internal var listaSugeridosAdapter: ProdutosSugeridosRecyclerAdapter? = null
    /**
     * Looked up from the activity's layout in onVisible, so it stays null until the fragment first
     * becomes visible while not loading.
     */
    internal var listaSugeridosContainer: View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        SBApplication.injectDependencies(this)
        // Paired with unregisterEventListener in onDestroyView; handleEvent receives the events in
        // between.
        SBApplication.registerEventListener(this)
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.para_voce_fragment_layout, container, false)
    }

    /**
     * The notifications action view gets this fragment as its click listener in
     * onCreateOptionsMenu. A click opens the news tab host on its first tab in notification mode.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ver_notificacoes -> {
                val b = Bundle()
                b.putBoolean("NOTIFICATION", true)
                b.putInt("tab", 0)
                changeFragment(NovidadeTabHost(), b)
            }
        }
    }

    /**
     * Each call returns a fresh task because a task that has been scheduled cannot be scheduled
     * again. Its run executes on the Timer's own thread when the scheduled time arrives.
     */
    fun criarTimerTask(): TimerTask {
        return object : TimerTask() {
            override fun run() {
                hide(listaSugeridosContainer)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        // The suggestions adapter is built here but attached to its RecyclerView only in
        // onVisible, because that RecyclerView lives in the activity layout.
        listaSugeridosAdapter = ProdutosSugeridosRecyclerAdapter(ParaVoceFragmentOnViewCreatedClosure(this))
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            listarProdutos()
        }
        // The list adapter gets two callbacks: a "see all" request passes its list code to
        // listarTodos, and a favorite toggle passes the product to favoritar.
        adapter = ParaVoceRecyclerAdapter(activity, ParaVoceFragmentOnViewCreatedClosure3(this), { listarTodos(it) }, { favoritar(it) })

        requireView().findViewById<RecyclerView>(R.id.lista_produtos)?.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * Opens the catalog tab with the given list code, passing blank Grupo and SubGrupo objects in
     * the bundle alongside it.
     */
    private fun listarTodos(listaCodigo: Int) {
        val b = Bundle()
        b.putInt("produtosPravoce", listaCodigo)
        b.putSerializable("grupo", Grupo())
        b.putSerializable("subgrupo", SubGrupo())
        hideProgressBar()
        changeFragmentTab(ProdutosCatalogoFragment(), b)
    }

    /**
     * Requires a logged-in user whose session holds a "cliente" entry; the non-null cast to
     * Cliente throws if that entry is missing or of another type. The activity then decides from
     * that customer whether registration is incomplete.
     */
    private fun isCadastroPendente(): Boolean {
        val activity = activity as MainActivityMenu
        val handler = SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler")
        return activity.cadastroPendente(handler.loggedUser?.session?.get("cliente") as Cliente)
    }

    private fun favoritar(produtoFavorito: ProdutoFavorito) {
        // Customers with incomplete registration are sent to the completion prompt instead of
        // toggling a favorite.
        if (isCadastroPendente()) {
            (activity as MainActivityMenu).confirmarCompletude()
        } else {
            showProgressBar()
            try {
                val authHandler = SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler")
                // The server call receives the current flag, and the local flag is flipped and
                // saved only after that call returns. If it throws, the row is left unchanged and
                // a toast is shown on the UI thread.
                authHandler.favoritarProduto(produtoFavorito.codigo, produtoFavorito.favorito)
                produtoFavorito.favorito = !produtoFavorito.favorito
                produtoFavorito.save()
                // listarProdutos only launches a coroutine, so the hideProgressBar below runs
                // right away, not after the reload finishes.
                listarProdutos()
            } catch (e: Exception) {
                e.printStackTrace()
                (activity as MainActivityMenu).runOnUiThread {
                    Toast.makeText(activity, R.string.view_produtoscatalogofragment_erro_fav_msg, Toast.LENGTH_SHORT).show()
                }
            }
            hideProgressBar()
        }
    }
    /**
     * Swaps the inline progress bar for the swipe spinner, then runs the wipe and download on
     * Dispatchers.IO. The exception handler gets this method as its retry action, and the closure
     * given to invokeOnCompletion runs once the job ends.
     */
    private fun listarProdutos() {
        carregando = true
        hide(requireView().findViewById<ProgressBar>(R.id.progressBar))
        activity?.runOnUiThread {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        }
        lifecycleScope.launch(Dispatchers.IO.plus(CoroutineExceptionHandlers.getCoroutineExceptionHandler(
            requireActivity(),
            {
                listarProdutos()
            },
            ParaVoceFragmentListarProdutosClosure3
        ))) {
            // Favorites are cleared before the network call, so local favorites stay empty until
            // the reply has been stored.
            ProdutoFavorito.deleteAll()
            carregarProdutosFavoritos()
        }.invokeOnCompletion(ParaVoceFragmentListarProdutosClosure5(this))
    }

    fun showEmptyListIfNeeded() {
        // A null adapter yields a null count, which is not 0, so the empty message is hidden.
        if (adapter?.itemCount == 0) show(view?.findViewById<TextView>(R.id.msg_lista_vazia))
        else hide(view?.findViewById<TextView>(R.id.msg_lista_vazia))
    }

    /**
     * Called from the IO coroutine in listarProdutos. nr.request returns the reply array directly,
     * so this method waits on the network.
     */
    private fun carregarProdutosFavoritos() {
        val cliente =
            SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler").loggedUser?.session?.get("cliente") as Cliente
        val nr = NetworkRequester()
        nr.certificate = ExallaEntityLoader.certificate
        nr.serializationType = NetworkRequester.SerializationType.JSON
        nr.httpMethod = "POST"
        nr.host = Security.getHost("listamagica")
        nr.endpoint = ""
        val headers: HashMap<String, String> = HashMap()
        val params = JSONObject()
        // The header value is the Base64 of "username:password" taken from string resources, with
        // no scheme prefix.
        headers["Authorization"] = Base64.encodeToString(
            (getString(R.string.app_request_username) + ":"
                    + getString(R.string.app_request_password)).toByteArray(),
            Base64.DEFAULT
        )
        nr.headers=headers

        params.put("empresa_id", AppContext.getFirst().empresa_id)
        // Customers flagged as social-network sign-ups log in by e-mail, others by CPF. The key
        // prefers cpf_cnpj and falls back to cpf_cliente when it is blank; for example, cpf_cnpj
        // "" sends cpf_cliente as chave.
        params.put("login", if (cliente.redeSocial) cliente.email else cliente.getCpf_cliente())
        params.put("chave", if (cliente.cpf_cnpj.isNotBlank()) cliente.cpf_cnpj else cliente.cpf_cliente)
        params.put("cpf", cliente.cpf_cliente)
        nr.params = params

        val response: JSONArray = nr.request()
        // These tables are cleared only after request returns. If it throws, the previous price
        // tables and lists stay in place, while favorites were already cleared by the caller.
        TabelaPreco.deleteAll()

        ProdutoFavorito.deleteAll()
        ListaProduto.deleteAll()
        try {
            // Each element is one product tagged with its list. The list row is rebuilt from every
            // element, so a list with several products is saved once per product under the same
            // id.
            for (i in 0 until response.length()) {
                val pp = ProdutoFavorito()
                val lp = ListaProduto()
                val lp_obj = response.getJSONObject(i)
                lp.id = lp_obj.getInt("idlista")
                lp.descricao = lp_obj.getString("descricao_lista")
                pp.favorito = lp_obj.getBoolean("favorito")
                pp.encarte = lp_obj.getBoolean("encarte")
                pp.marca = lp_obj.getString("marca")
                pp.codigo = lp_obj.getString("codigo")
                pp.lista_codigo = lp.id
                pp.descricao = lp_obj.getString("descricao")
                pp.unidade = lp_obj.getString("unidade")
                pp.descricao_uni = lp_obj.getString("descricaoUni")
                pp.codigo_barras = lp_obj.getString("codigobarra")
                pp.desconto_maximo = lp_obj.getString("desconto_maximo")
                pp.ativador_campanha = lp_obj.getString("ativador_campanha")
                pp.quantidade_limite = lp_obj.getInt("quantLimiteProd")
                pp.estoque = lp_obj.getString("estoque")
                pp.avisame = lp_obj.getBoolean("avisame")
                pp.previsaoEstoque = lp_obj.getString("previsao_estoque")
                pp.multiplo_venda = lp_obj.getString("multiplo_venda")
                pp.quantidade_ocorrencia_produto = lp_obj.getString("quantidade_ocorrencia_produto")
                pp.urlImagem = lp_obj.getString("galeria_produto")
                pp.galeria_url_medio = lp_obj.getString("galeria_produto_medium")
                pp.galeria_url_grande = lp_obj.getString("galeria_produto_large")
                // The price tables and suggestions for this product are stored before the product
                // and list rows are saved.
                val tabelasPreco = lp_obj.getJSONArray("tabeladepreco")
                carregarTabelaPrecos(tabelasPreco)
                val itensSugestaoJSON = lp_obj.getJSONArray("sugestao")
                ProdutoUtils.popularProdutosSugeridos(itensSugestaoJSON, pp.codigo)
                pp.save()
                lp.save()

            }
        } catch (e: JSONException) {
            // A missing or mistyped field stops the loop, and rows saved for earlier elements
            // stay. For example, with three elements and a bad second one, the first product and
            // its list remain. The closure then runs on the UI thread.
            e.printStackTrace()
            activity?.runOnUiThread(ParaVoceFragmentCarregarProdutosFavoritosClosure(this))
        }
    }

    override fun onVisible() {
        super.onVisible()
        // Reloads and wires the suggestions strip only when no load is in progress. The strip is
        // found through the activity rather than the fragment view.
        if(!carregando) {
            listarProdutos()
            listaSugeridosContainer = activity?.findViewById(R.id.lista_sugeridos_container)
            listaSugeridosContainer?.findViewById<RecyclerView>(R.id.lista_sugeridos)?.adapter =
                listaSugeridosAdapter
            val lm = LinearLayoutManager(context)
            lm.orientation = RecyclerView.HORIZONTAL
            listaSugeridosContainer?.findViewById<RecyclerView>(R.id.lista_sugeridos)?.layoutManager =
                lm
            listaSugeridosContainer?.findViewById<RecyclerView>(R.id.lista_sugeridos)?.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Hide the suggestions five seconds after scrolling stops; dragging restarts the countdown
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.SECOND, 5)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        try {
                            // A second idle state without a drag in between would schedule the
                            // same task again, which Timer rejects with IllegalStateException. The
                            // catch lets the first countdown keep running.
                            timer.schedule(ocultarListaSugeridosTimerTask, calendar.time)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        try {
                            // Cancelling drops any pending hide. Because neither the cancelled
                            // timer nor the scheduled task can be reused, both are replaced before
                            // the next idle state.
                            timer.cancel()
                            timer = Timer()
                            ocultarListaSugeridosTimerTask = criarTimerTask()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                    super.onScrollStateChanged(recyclerView, newState)
                }
            })
        }
    }

    /**
     * Saves one TabelaPreco row per entry. The caller clears the table once before its loop, so
     * entries from all products accumulate. A missing field throws JSONException up to the
     * caller's catch.
     */
    private fun carregarTabelaPrecos(tabelasPreco: JSONArray) {
        for (i in 0 until tabelasPreco.length()) {
            val tabelaPreco = TabelaPreco()
            val tabelaDePrecoObj = tabelasPreco.getJSONObject(i)
            tabelaPreco.codigo = tabelaDePrecoObj.getString("codigo_tabela_preco")
            tabelaPreco.produto_codigo = tabelaDePrecoObj.getString("produto_id")
            tabelaPreco.valor_tabela_preco =
                tabelaDePrecoObj.getDouble("valor_tabela_preco")
            tabelaPreco.save()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // This fragment adds its actions only while the "para você" tab is selected.
        if (isTabSelected(R.string.menu_properties_para_voce)) {
            inflater.inflate(R.menu.para_voce_actions_menu, menu)
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                when (item.itemId) {
                    R.id.search -> if (isTabSelected(R.string.menu_properties_para_voce)) search(
                        item
                    )
                    // The badge shows the cart's notification count and is hidden when the count
                    // is zero.
                    R.id.ver_notificacoes -> {
                        item.actionView.setOnClickListener(this);
                        item.actionView.findViewById<TextView>(R.id.qtd_notificacoes).apply {
                            text = carrinhoCompras.quantNotification.toString();
                        }
                        if (carrinhoCompras.quantNotification == 0) {
                            hide(item.actionView.findViewById<View>(R.id.qtd_notificacoes))
                        }
                    }
                }
            }
        }
    }


    override fun handleEvent(event: AppEvent?, args : Bundle?, vararg extra: Any?) {
        // extra is read by position: index 0 holds the event code, index 1 the tab title and index
        // 2 the tab index.
        if (extra.get(0) == RequestCodesAndEvents.TABTRANSITION && extra.get(2) == 0) {
            // On a transition to tab 0, changed cart items are sent from an IO coroutine. The
            // exception handler retries by calling handleEvent again with the same arguments.
            lifecycleScope.launch(Dispatchers.IO.plus(CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                requireActivity(),
                {
                    handleEvent(event, args, *extra)
                },
                ParaVoceFragmentHandleEventClosure2
            ))){
                // Send the cart items that were changed
                if (carrinhoCompras.pedido.itensPedido.any { ip -> ip.alterado }) {
                    EnviarItemPedidoBehavior(carrinhoCompras).enviarItemPedidoWeb()
                }
            }
        }
        if (extra.get(0) == RequestCodesAndEvents.TABTRANSITION && extra.get(1) == getString(R.string.menu_properties_para_voce)) {
            when(extra.get(2)){
                1 -> {
                }
            }
        }
        // Network start and stop events toggle the progress bar.
        if (extra.get(0) == RequestCodesAndEvents.NETLOADSTOP) {
            hideProgressBar()
        }
        if (extra.get(0) == RequestCodesAndEvents.NETLOADSTART) {
            showProgressBar()
        }
    }


    override fun onBackPressed() {
        // Back returns to the first tab rather than leaving the screen.
        selectTab(0)
    }

    override fun onResume() {
        super.onResume()
        // Resets the title each time the fragment resumes.
        setTitle(R.string.app_name)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SBApplication.unregisterEventListener(this)
    }
}
