/*
 * Shows one activated campaign offer, looked up from the "ofertaUID" argument: its title,
 * activation counts, bonus progress bar, bonus quantity and total, plus a list of campaign
 * products loaded on an IO coroutine. Edits made through the list adapter are debounced on a
 * main-thread Handler, so the send runnable fires one second after the last change. Order sending
 * and campaign activation also run on IO coroutines in lifecycleScope, and each runs only while
 * the fragment is resumed and visible. Each error handler retries the same call when its message
 * is confirmed. The listener and dependencies set up in onCreateView are released in
 * onDestroyView.
 */
package sb.exalla.view.ofertas

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.custom.behavior.EnviarItemPedidoBehavior
import sb.exalla.enums.RequestCodesAndEvents
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Produto
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.adapters.OfertaNormalProdutosRecycleAdapter
import sb.exalla.view.hometabs.BaseController

class OfertaNormalFragment : BaseController() {
    
    /**
     * Bound to the main looper, so the debounced runnable always runs on the UI thread.
     */
    internal var enviarItemHandler = Handler(Looper.getMainLooper())
    /**
     * Set in onViewCreated and cleared in onDestroyView; while it is null, adding and removing
     * callbacks do nothing.
     */
    private var enviarItemRunnable: Runnable? = null
    
    internal var adapter: OfertaNormalProdutosRecycleAdapter? = null
    /**
     * Assigned in onCreateView, so it is ready before atualizarPedido can read it.
     */
    lateinit internal var carrinhoCompras: CarrinhoCompras
    
    internal var oferta: CampanhaAtivada? = null
    
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        SBApplication.injectDependencies(this)
        SBApplication.registerEventListener(this)
        
        // The cast throws if the container holds a different type under "carrinhoCompras".
        carrinhoCompras = SBApplication.getIocContainer().get("carrinhoCompras") as CarrinhoCompras
        
        return inflater.inflate(R.layout.oferta_normal_fragment_layout, container, false)
    }
    
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the adapter is built, because the adapter's change callback posts this
        // runnable.
        initEnviarItemRunnable()
        
        oferta = CampanhaAtivada.get(arguments?.getString("ofertaUID"))
        
        if (oferta != null) {
            requireView().findViewById<TextView>(R.id.oferta_titulo).text = oferta!!.descricaoAtiv
            
            // The ratio is a Float division, for example quantEssencial 3 over quantNecessaria 4
            // gives 0.75.
            requireView().findViewById<TextView>(R.id.ativacoes).text = getString(
                R.string.txt_oportunidade_quantidades,
                oferta!!.quantAtivada,
                oferta!!.quantEssencial.toFloat() / oferta!!.quantNecessaria.toFloat()
            )
            
            // The conversion to Int truncates, so a percentage of 42.7 shows as 42.
            requireView().findViewById<ProgressBar>(R.id.progresso_ativacao).progress =
                oferta!!.percentualBoni.toFloat().toInt()
            
            // Each change cancels the pending post and schedules a new one; with changes at 0, 400
            // and 900 ms the runnable runs once, at 1900 ms.
            adapter = OfertaNormalProdutosRecycleAdapter({
                removeRannableCallBack()
                addRannableCallBack()
            },
                OfertaNormalFragmentOnViewCreatedInlinedLetLambda2(this),
                requireActivity(),
                oferta!!)
            
        }
        
        // When no offer was found the adapter is still null, so the list stays empty.
        requireView().findViewById<RecyclerView>(R.id.lista_produtos_oferta).apply {
            adapter = this@OfertaNormalFragment.adapter
        }
        
        requireView().findViewById<RecyclerView>(R.id.lista_produtos_oferta).layoutManager =
            LinearLayoutManager(context)
        
        carregarProdutos()
        
        oferta?.also { oferta ->
            requireView().findViewById<TextView>(R.id.descricao_oferta).text = oferta.descricao
            
            // Uses the first bonus code only; split always yields at least one element, so index 0
            // exists.
            val produto = Produto.get(
                "codigo = ?", oferta.listCodigoProdutosBoni[0]
            )
            
            (produto)?.also { produtoBoni ->
                requireView().findViewById<TextView>(R.id.qtd_boni).text =
                    getString(
                        R.string.view_ofertamanualfragment_quant_bonificada,
                        oferta.quantPedBoni.toInt(),
                        produtoBoni.unidade
                    )
                
                // The bonus quantity is truncated before multiplying, so a price of 2.5 with
                // quantPedBoni 3.9 gives 2.5 × 3 = 7.5.
                requireView().findViewById<TextView>(R.id.total_produto).text =
                    getString(
                        R.string.view_ofertaautomaticafragment_total_produto_label,
                        ProdutoUtils.getPrecoBonificado(produtoBoni) * oferta.quantPedBoni.toInt()
                    )
            }
        }
    }
    
    private fun removeRannableCallBack() {
        if (enviarItemRunnable != null) {
            enviarItemHandler.removeCallbacks(enviarItemRunnable!!)
        }
    }
    
    private fun addRannableCallBack() {
        if (enviarItemRunnable != null) {
            enviarItemHandler.postDelayed(enviarItemRunnable!!, 1000)
        }
    }
    
    private fun initEnviarItemRunnable() {
        enviarItemRunnable = OfertaNormalFragmentInitEnviarItemRunnableClosure(this@OfertaNormalFragment)
    }
    
    // Monta a lista ["cod1","cod2",...,"codBoni"] usada no filtro de produtos
    private fun CampanhaAtivada.listaProdutosCampanha(): String {
        // Example: codigoProdAtiv "A;B" and bonus code "X" give ["A","B","X"], because every
        // activation code carries a trailing comma and the bonus code closes the list.
        return "[${this.codigoProdAtiv.split(";").joinToString("") { "\"${it}\"," }}\"${oferta?.codigoProdBoni}\"]"
    }

    val CampanhaAtivada.listaCodigoProdutosAtiv get() = codigoProdAtiv.split(";")
    val CampanhaAtivada.listCodigoProdutosBoni get() = codigoProdBoni.split(";")
    
    /**
     * The error handler's confirmation calls this method again, so a failed load can be retried
     * from the message.
     */
    private fun carregarProdutos() {
        showProgressAnimation()
        
        val loadEntitiesJob = lifecycleScope.launch(Dispatchers.IO
                + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), {
            carregarProdutos()
        }, OfertaNormalFragmentCarregarProdutosClosure2)) {
            // If oferta is null, the template renders the filter as "produtosCampanha = null".
            loadEntity(
                arrayOf(Produto::class.java),
                100,
                0,
                "produtosCampanha = ${oferta?.listaProdutosCampanha()}"
            )
        }
        
        loadEntitiesJob.invokeOnCompletion(OfertaNormalFragmentCarregarProdutosClosure4(this@OfertaNormalFragment))
    }
    
    /**
     * Item edits are disabled before the send starts so the cart does not change during the
     * request; the completion closure runs whether or not anything was sent.
     */
    fun atualizarPedido() {
        // Verifica se tem alguma coisa pra enviar
        val isVisible = this.isResumed and this.isVisible
        if (isVisible) {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            adapter?.disableItemAlteration()
            
            val errorHandler = CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                activity = requireActivity(), runOnMessageConfirmation = { atualizarPedido() },
                runAnyway = OfertaNormalFragmentAtualizarPedidoClosure2)
            
            val enviarItemPedidoWebJob = lifecycleScope.launch(Dispatchers.IO + errorHandler) {
                // With nothing pending, the job finishes at once and only the completion closure
                // runs.
                if (carrinhoCompras.containsItensParaEnviar()) {
                    EnviarItemPedidoBehavior(carrinhoCompras).enviarItemPedidoWeb()
                }
            }
            enviarItemPedidoWebJob.invokeOnCompletion(OfertaNormalFragmentAtualizarPedidoClosure4(this@OfertaNormalFragment))
        }
    }
    
    /**
     * Activation is awaited first, and its result is then passed to the loader, so the order and
     * campaigns are refreshed from what the persister returned.
     */
    fun atualizarPedidoECampanhas(campanhaAtivada: CampanhaAtivada) {
        val isVisible = this.isResumed and this.isVisible
        if (isVisible) {
            // Both lookups are cast, and a cast throws if the container holds another type under
            // that key.
            val entityLoader = SBApplication.getIocContainer().get("entityLoader").run {
                this@run as ExallaEntityLoader
            }
            val entityPersister = SBApplication.getIocContainer().get("entityPersister").run {
                this@run as ExallaEntityPersister
            }
            
            val errorHandler = CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                activity = activity, runOnMessageConfirmation = {
                    atualizarPedidoECampanhas(campanhaAtivada)
                }, runAnyway = OfertaNormalFragmentAtualizarPedidoECampanhasClosure2)
            
            val ativarCampanhaJob =
                lifecycleScope
                    .launch(Dispatchers.IO + errorHandler) {
                        Log.d("--- thred", Looper.myLooper()?.toString())
                        Log.d("--- visible", this@OfertaNormalFragment.isVisible.toString())
                        Log.d("--- oferta", campanhaAtivada.codigoBon)
                        val result =
                            entityPersister.ativarCampanha(
                                coroutineScope = lifecycleScope,
                                entity = campanhaAtivada
                            ).await()
                        entityLoader.atualizarPedidoECampanhas(result)
                    }
            
            ativarCampanhaJob.invokeOnCompletion(
                OfertaNormalFragmentAtualizarPedidoECampanhasClosure4(
                    this@OfertaNormalFragment
                )
            )
        }
    }
    
    /**
     * Removing the callback before clearing the runnable stops a pending send from firing after
     * the view is gone. Unregistering here pairs with the registration in onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
        removeRannableCallBack()
        enviarItemRunnable = null
        SBApplication.unregisterEventListener(this)
    }
    
    override fun handleEvent(
        event: AppEvent?,
        args: Bundle?,
        vararg extra: Any?
    ) {
        // Only the first extra is checked, and events other than these two leave the progress bar
        // as it is.
        if (extra[0] == RequestCodesAndEvents.NETLOADSTART) {
            requireView().findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.VISIBLE
        } else if (extra[0] == RequestCodesAndEvents.NETLOADSTOP) {
            requireView().findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE
        }
    }
    
    private fun showProgressAnimation() {
        requireView().findViewById<FrameLayout>(R.id.progressAnimation).visibility = View.VISIBLE
    }
    
    fun hideProgressAnimation() {
        requireView().findViewById<FrameLayout>(R.id.progressAnimation).visibility = View.GONE
    }
}
