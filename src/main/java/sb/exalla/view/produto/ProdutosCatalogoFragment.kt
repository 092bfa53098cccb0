/*
 * Shows the products of one subgroup in a vertical list, with a horizontal suggestions strip added
 * to the activity's static_space area and hidden by a timer task a few seconds after its scrolling
 * stops. The fragment arguments pick the data source: a "produtosPravoce" list code, a serialized
 * pre-filtered list, or subgroup products loaded page by page through ExallaRepository. Each
 * load's completion handler, in a separate closure class, receives this fragment. prodRange and
 * carregamentoProdutos are shared between the scroll listener, swipe refresh and the loaders, and
 * timer and ocultarListaSugeridosTimerTask are always replaced as a pair. onViewCreated must run
 * before any other member touches the adapters or views, and a back press can run it again to
 * rebuild the screen.
 */
package sb.exalla.view.produto

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import sb.core.foundation.SBApplication
import sb.core.view.OpcaoItem
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaRepository
import sb.exalla.custom.behavior.EnviarItemPedidoBehavior
import sb.exalla.extensions.runOnUiThread
import sb.exalla.model.Grupo
import sb.exalla.model.Produto
import sb.exalla.model.SubGrupo
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.adapters.ListaProdutoRecyclerAdapter
import sb.exalla.view.adapters.ProdutosSugeridosRecyclerAdapter
import sb.exalla.view.hometabs.BaseController
import sb.exalla.view.hometabs.CarrinhoController
import sb.exalla.view.hometabs.OfertaController
import sb.exalla.view.hometabs.PraVoceController
import sb.exalla.view.hometabs.ProdutoController
import sb.exalla.view.publicacoes.NovidadeTabHost

class ProdutosCatalogoFragment : BaseController() {
    /**
     * Resolved when the fragment is constructed; the !! throws if the IoC container has no
     * "carrinhoCompras" entry.
     */
    private val carrinhoCompras: CarrinhoCompras =
        SBApplication.getIocContainer().get<CarrinhoCompras>("carrinhoCompras")!!
    internal lateinit var adapter: ListaProdutoRecyclerAdapter
    internal lateinit var listaSugeridosAdapter: ProdutosSugeridosRecyclerAdapter

    internal var produtosMarca = false
    /**
     * prodRange.first is the offset of the next page request; each further page moves the range
     * forward by 50, for example 0..50 to 50..100.
     */
    var prodRange = 0..50
    internal lateinit var opcaoNotificacoes: OpcaoItem
    internal lateinit var subGrupo: SubGrupo
    private lateinit var grupo: Grupo
    val listaCompletaProduto = arrayListOf<Produto>()
    private lateinit var listaSugeridos: RecyclerView
    internal lateinit var listaSugeridosContainer: View
    var timer = Timer()
    /**
     * A TimerTask can be scheduled only once and a cancelled Timer accepts no new tasks, so a new
     * task is created with each new timer.
     */
    var ocultarListaSugeridosTimerTask = criarTimerTask()
    /**
     * Holds the current page load so the scroll listener does not start a second load while this
     * one is active.
     */
    private var carregamentoProdutos: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        SBApplication.injectDependencies(this)
        return inflater.inflate(R.layout.produtos_catalogo_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        showToolbar()
        criarViewListaSugeridos()

        // Tapping a product clears the list, shows the progress bar and loads the products for
        // that product's codigo.
        adapter = ListaProdutoRecyclerAdapter(requireActivity(), ProdutosCatalogoFragmentOnViewCreatedClosure(this), { produto ->
            adapter.clear()
            show(requireView().findViewById<ProgressBar>(R.id.progressBar))
            carregarProdutosMarca(produto.codigo)
        })

        // The guard keeps a second notification option from being added when onViewCreated runs
        // again after a back press.
        if(!::opcaoNotificacoes.isInitialized){
            val carrinhoCompras: CarrinhoCompras =
                SBApplication.getIocContainer().get<CarrinhoCompras>("carrinhoCompras")
            // The icon reflects the pending notification count: 0, 1 and 2 have their own
            // drawables, and any other value, such as 5, uses ic_notificacoes_3.
            opcaoNotificacoes = when(carrinhoCompras.pedido.quantNotificacao){
                0 -> adicionarOpcao(getString(R.string.txt_tab_notificacao), R.drawable.ic_notificacoes)
                1 -> adicionarOpcao(getString(R.string.txt_tab_notificacao), R.drawable.ic_notificacoes_1)
                2 -> adicionarOpcao(getString(R.string.txt_tab_notificacao), R.drawable.ic_notificacoes_2)
                else -> adicionarOpcao(getString(R.string.txt_tab_notificacao), R.drawable.ic_notificacoes_3)
            }
        }

        listaSugeridosAdapter = ProdutosSugeridosRecyclerAdapter(ProdutosCatalogoFragmentOnViewCreatedClosure4(this))
        listaSugeridos.adapter = listaSugeridosAdapter

        listaSugeridos.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The deadline is five seconds after the current scroll state change.
                val calendar: Calendar = Calendar.getInstance()
                calendar.add(Calendar.SECOND, 5)

               when(newState){
                   RecyclerView.SCROLL_STATE_IDLE -> {
                       // Once scrolling stops, the strip is hidden five seconds later unless a new
                       // drag cancels the task first.
                       timer.schedule(ocultarListaSugeridosTimerTask, calendar.time)
                   }
                   RecyclerView.SCROLL_STATE_DRAGGING -> {
                       // Cancelling drops the pending hide task, and the timer and task are then
                       // replaced because neither can be reused.
                       timer.cancel()
                       timer = Timer()
                       ocultarListaSugeridosTimerTask = criarTimerTask()
                   }
               }

                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        listaSugeridos.layoutManager = layoutManager

        // Both arguments are required, and the cast throws if either is missing or of another
        // type.
        subGrupo = requireArguments().getSerializable("subgrupo") as SubGrupo
        grupo = requireArguments().getSerializable("grupo") as Grupo
        requireView().findViewById<RecyclerView>(R.id.lista_produtos).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.lista_produtos).layoutManager = LinearLayoutManager(context)

        // The checks run in order: a para-você list code wins, then a pre-filtered list, and
        // otherwise the subgroup is loaded page by page.
        when {
            arguments != null && requireArguments().containsKey("produtosPravoce") -> carregarListaPravoce(requireArguments().getInt("produtosPravoce"))
            arguments != null && requireArguments().containsKey("produtosFiltrados") -> {
                val produtosFiltrados = requireArguments().getSerializable("produtosFiltrados") as ArrayList<*>
                // The empty message is set from the argument list size before the items are posted
                // to the UI thread one by one.
                checkListaVazia(produtosFiltrados.size)
                produtosFiltrados.forEach{produto -> activity?.runOnUiThread(ProdutosCatalogoFragmentOnViewCreatedInlinedForEachLambda1(produto, this))}
            }
            arguments != null && !requireArguments().containsKey("produtosFiltrados") -> {
                // The first page replaces any earlier results (deletarAnteriores = true), starting
                // at prodRange.first.
                carregarProdutosNoIntervalo(subGrupo.codigo ?: "", true)

                // Removing old listeners keeps a rebuild of the screen from stacking duplicate
                // pagination listeners.
                requireView().findViewById<RecyclerView>(R.id.lista_produtos).clearOnScrollListeners()
                requireView().findViewById<RecyclerView>(R.id.lista_produtos).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val layoutManager = requireView().findViewById<RecyclerView>(R.id.lista_produtos).layoutManager as LinearLayoutManager
                        val lastPos = layoutManager.findLastVisibleItemPosition()
                        Log.d("posicoes e quantidades", "${lastPos + 1} --- ${adapter.itemCount} --- ${prodRange}")
                        // A next page loads only when the last item is visible, the item count is
                        // a full multiple of 50 and no load is running. With 50 items and lastPos
                        // 49 the range becomes 50..100 and offset 50 is requested. With 87 items,
                        // 87 % 50 != 0, so paging stops.
                        if (lastPos + 1 == adapter.itemCount && (lastPos + 1) % 50 == 0 && lastPos > 1 && carregamentoProdutos?.isActive != true) {
                            prodRange = prodRange.last..prodRange.last + 50
                            show(requireView().findViewById<LinearLayout>(R.id.centerProgressBarContainer))
                            carregarProdutosNoIntervalo(subGrupo.codigo ?: "", false)
                        }
                    }
                })
            }
            else -> subGrupo.codigo?.also { carregarProdutosNoIntervalo(it, true) }
        }

        // A null description hides the header and leaves its text empty.
        requireView().findViewById<TextView>(R.id.grupo_descricao).text =
            grupo.descricao ?: run {
                hide(requireView().findViewById<TextView>(R.id.grupo_descricao))
                ""
            }

        requireView().findViewById<TextView>(R.id.subgrupo_descricao).text =
            subGrupo.descricao ?: run {
                hide(requireView().findViewById<TextView>(R.id.subgrupo_descricao))
                ""
            }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh reloads the para-você list, or resets paging to the first page. A
                // pre-filtered list cannot be reloaded, so only the spinner is stopped.
                when {
                    requireArguments().containsKey("produtosPravoce") -> carregarListaPravoce(requireArguments().getInt("produtosPravoce"))
                    !requireArguments().containsKey("produtosFiltrados") -> {
                        prodRange = 0..50
                        carregarProdutosNoIntervalo(subGrupo.codigo ?: "", true)
                    }
                    else -> stopSwipeRefresAnimation()
                }
            }
        })
    }

    /**
     * Decides from a count given by the caller, while exibirMensagemListVazia reads the adapter's
     * own item count.
     */
    fun checkListaVazia(listSize: Int){
        if(listSize == 0){
            show(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
        }else{
            hide(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
        }
    }

    /**
     * The spinner starts before the repository job, and the completion closure handles the result.
     */
    private fun carregarListaPravoce(listaCodigo: Int) {
        startSwipeRefresAnimation()
        ExallaRepository().loadListarTudoPravoce(requireActivity(), listaCodigo).invokeOnCompletion(ProdutosCatalogoFragmentCarregarListaPravoceClosure(this))
    }

    fun exibirMensagemListVazia(adapter: RecyclerView.Adapter<*>){
        if(adapter.itemCount == 0){
            show(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
        }else{
            hide(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
        }
    }

    /**
     * Returns a fresh task on every call so it can be handed to a new Timer.
     */
    fun criarTimerTask(): TimerTask = ProdutosCatalogoFragmentCriarTimerTaskClosure(this)

    private fun criarViewListaSugeridos(){
        // The strip is attached to the activity's static_space, not to this fragment's view, so it
        // must be removed by hand. The cast throws if that view is missing.
        listaSugeridosContainer = LayoutInflater.from(requireContext()).inflate(R.layout.lista_sugeridos_layout, activity?.findViewById<View>(R.id.static_space) as ViewGroup, false)
        activity?.findViewById<ViewGroup>(R.id.static_space)?.apply{
            addView(listaSugeridosContainer)
        }

        listaSugeridos = listaSugeridosContainer.findViewById(R.id.lista_sugeridos)
    }

    private fun destruirViewListaSugeridos(){
        activity?.findViewById<ViewGroup>(R.id.static_space)?.removeView(listaSugeridosContainer)
    }

    override fun onDestroyView() {
        // Skips removal when onViewCreated never created the strip.
        if (::listaSugeridosContainer.isInitialized) destruirViewListaSugeridos()
        super.onDestroyView()
    }

    /**
     * The default offset is read from prodRange when the call is made. The job is stored before
     * the completion handler is attached.
     */
    private fun carregarProdutosNoIntervalo(codSubGrupo: String, deletarAnteriores: Boolean, offset: Int = prodRange.first){
        startSwipeRefresAnimation()
        ExallaRepository()
            .loadProdutos(requireActivity(), codSubGrupo, deletarAnteriores, offset)
                .also { carregamentoProdutos = it }
                .invokeOnCompletion(ProdutosCatalogoFragmentCarregarProdutosNoIntervaloClosure(this, offset))
    }

    private fun startSwipeRefresAnimation(){
        runOnUiThread {
            // Uses requireView, so it throws if the view is gone, while stopSwipeRefresAnimation
            // does nothing when view is null.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        }
    }

    fun stopSwipeRefresAnimation(){
        runOnUiThread {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        }
    }

    private fun carregarProdutosMarca(codigoMarca: String){
        // The previous product results are cleared at once, and the new products are appended on
        // the IO dispatcher before the completion closure runs.
        listaCompletaProduto.clear()
        lifecycleScope.launch(Dispatchers.IO) {
            listaCompletaProduto.addAll(ProdutoUtils.carregarProdutosMarcaAsync(codigoMarca, requireContext(), lifecycleScope).await())
        }.invokeOnCompletion(ProdutosCatalogoFragmentCarregarProdutosMarcaClosure2(this))
    }

    private fun atualizarItensPedido(){
        // The exception handler receives this method as its retry action. Items are sent only when
        // the cart reports pending ones.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), { atualizarItensPedido() }, ProdutosCatalogoFragmentAtualizarItensPedidoClosure2)) {
            if(carrinhoCompras.containsItensParaEnviar()){
                EnviarItemPedidoBehavior(carrinhoCompras).enviarItemPedidoWeb()
            }
        }
    }

    override fun aoSelecionarOpcao(opcao: OpcaoItem?) {
        super.aoSelecionarOpcao(opcao)
        // Opens the notifications screen on its first tab.
        if(opcao == opcaoNotificacoes){
            val args = Bundle().apply { 
                putBoolean("NOTIFICATION", true)
                putInt("tab", 0)
            }
            changeFragment(NovidadeTabHost(), args)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is inflated only when the parent controller's tab is the selected one, and the
        // search setup expects the search item at index 0.
        if(isParentTabSelected()){
            inflater.inflate(R.menu.produtos_catalogo_action_menu, menu)

            val searchItem = menu.getItem(0)

            search(searchItem)
        }
    }

    /**
     * Each known parent controller is matched to its tab string, and any other parent counts as
     * not selected.
     */
    private fun isParentTabSelected(): Boolean {
        return when(parentFragment) {
            is ProdutoController -> return isTabSelected(R.string.tab_catalogo)
            is PraVoceController -> return isTabSelected(R.string.menu_properties_para_voce)
            is OfertaController -> return isTabSelected(R.string.tab_home)
            is CarrinhoController -> return isTabSelected(R.string.tab_carrinho)
            else -> false
        }
    }

    override fun _onBackPressed() {
        // Edits to order items are sent before leaving; `== true` treats a null alterado as
        // unchanged.
        if(carrinhoCompras.pedido.itensPedido.any { it.alterado == true }){
            showToolbar()
            atualizarItensPedido()
        }
        // The strip is removed on both paths, and rerunning onViewCreated adds a new one.
        destruirViewListaSugeridos()
        // While produtosMarca is set, back clears it and rebuilds the catalogue on the same view
        // instead of leaving the fragment.
        if(produtosMarca){
            produtosMarca = false
            view?.let { onViewCreated(it, null) }
        }else{
            super._onBackPressed()
        }
    }
}
