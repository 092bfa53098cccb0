/*
 * Shows one automatic offer (a CampanhaAtivada found by the "ofertaUID" argument) and lets the
 * user change its quantity with plus and minus buttons or by typing it in. Button taps are
 * debounced: each tap restarts a one-second timer on a main-looper Handler, and only the last
 * value is passed to processaQuantidadeAtivacao. That method saves the chosen amount on the offer,
 * flips the buttons and shows a progress bar, then runs a background coroutine whose completion
 * closure receives the same quantity. The fragment listens for app events between onCreateView and
 * onDestroyView, and handleEvent shows or hides the progress bar on NETLOADSTART and NETLOADSTOP.
 */
package sb.exalla.view.ofertas

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.request.RequestOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.enums.RequestCodesAndEvents
import sb.exalla.model.AppContext
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Grupo
import sb.exalla.model.Produto
import sb.exalla.model.SubGrupo
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.dialogs.DetalhesOfertaDialog
import sb.exalla.view.hometabs.BaseController

class OfertaAutomaticaFragment : BaseController() {
    /**
     * Assigned in onViewCreated; any use before that throws because it is lateinit.
     */
    internal lateinit var oferta: CampanhaAtivada
    internal lateinit var prodAtiv: Produto
    internal lateinit var prodBonificado: Produto
    /**
     * Looked up in the IoC container when the fragment is constructed; the cast throws if the
     * registered object is not a CarrinhoCompras.
     */
    val carrinhoCompras = SBApplication.getIocContainer().get ("carrinhoCompras") as CarrinhoCompras
    internal lateinit var entityPersister : ExallaEntityPersister
    val entityLoader  = SBApplication.getIocContainer().get ("entityLoader") as ExallaEntityLoader
    /**
     * Read once at construction and may be null; carregarOfertaAutomatica dereferences it with !!.
     */
    private val appContext = AppContext.getFirst ()
    internal lateinit var requestOptions : RequestOptions

    /**
     * Bound to the main looper so the debounced runnable runs on the UI thread, where it can read
     * the quantity field.
     */
    internal var enviarItemHandler = Handler(Looper.getMainLooper())
    /**
     * Stays null until initEnviarItemRunnable runs, and both posting helpers do nothing while it
     * is null.
     */
    private var enviarItemRunnable:Runnable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Resolved before injectDependencies and registerEventListener run on this fragment.
        entityPersister = SBApplication.getIocContainer().get("entityPersister") as ExallaEntityPersister
        SBApplication.injectDependencies (this)
        // Paired with unregisterEventListener in onDestroyView; while registered, handleEvent
        // receives dispatched events.
        SBApplication.registerEventListener (this)
        return inflater.inflate(R.layout.oferta_automatica_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Must run before any listener below can post the runnable.
        initEnviarItemRunnable()

        oferta = CampanhaAtivada.get(arguments?.getString("ofertaUID"))
        requestOptions   = RequestOptions ().placeholder(R.drawable.image_placeholder)

        requireView().findViewById<ImageButton>(R.id.addUnidade).setOnClickListener {
            if (ProdutoUtils.disponibilidadeEntrega()) {
                // Looks up the product for the offer's activation code; a stock value of exactly
                // "0" blocks the increment, and any other string lets it go ahead.
                val produtos = Produto.get("codigo = ?", oferta.getCodigoProdAtiv())
                if (produtos.estoque == "0") {
                    AlertDialog.Builder(requireContext(), R.style.MaterialDialog)
                        .setTitle(R.string.view_ofertaautomaticafragment_prod_sem_estoque_erro_title)
                        .setMessage(R.string.view_ofertaautomaticafragment_prod_sem_estoque_erro_msg)
                        .setNeutralButton(R.string.ok, null).create().show()
                } else {
                    // Removing and then re-posting restarts the one-second wait, so taps at 0 s,
                    // 0.5 s and 0.8 s produce a single run at about 1.8 s with the final count.
                    removeRannableCallBack()
                    // Empty or non-numeric text counts as 0, so "" becomes "1".
                    requireView().findViewById<EditText>(R.id.quantidade).setText(
                        ((requireView().findViewById<EditText>(R.id.quantidade)
                            .text.toString().toIntOrNull() ?: 0) + 1).toString()
                    )
                    addRannableCallBack()
                }
            } else {
                val mensagem = AlertDialog.Builder(requireContext(), R.style.MaterialDialog)
                mensagem.setTitle(R.string.msg_atencao_title)
                mensagem.setMessage(ProdutoUtils.entregaMessage()).setCancelable (false)
                mensagem.setNeutralButton(R.string.ok, null).create().show()
            }
        }

        // Starts the background load of the offer's products; the rest of the view setup continues
        // while it runs.
        carregarOfertaAutomatica()

        val titulo = requireView().findViewById<TextView>(R.id.oferta_titulo)
        titulo.text = oferta.getDescricaoAtiv()

        requireView().findViewById<ImageButton>(R.id.remUnidade).setOnClickListener {
            // Decrements only when the count is above zero; the toInt that follows parses text
            // that toIntOrNull has just accepted.
            if ((requireView().findViewById<EditText>(R.id.quantidade).text.toString().toIntOrNull() ?: 0) > 0) {
                removeRannableCallBack()
                requireView().findViewById<EditText>(R.id.quantidade).setText(
                    (requireView().findViewById<EditText>(R.id.quantidade)
                        .text.toString().toInt() - 1).toString()
                )
                addRannableCallBack()
            }

        }
        // The field starts at the offer's stored quantity, as a string.
        requireView().findViewById<EditText>(R.id.quantidade).setText(oferta.getQuantPedBoni())

        // The Done action skips the debounce and processes the amount at once; other actions
        // return false, so normal editor handling goes on.
        requireView().findViewById<EditText>(R.id.quantidade).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {

                    // An empty field is replaced with the default quantity string before it is
                    // parsed.
                    if (requireView().findViewById<EditText>(R.id.quantidade).text.isEmpty()) {
                        requireView().findViewById<EditText>(R.id.quantidade)
                            .setText(R.string.quantidade_produto_padrao)
                    }

                    if (ProdutoUtils.disponibilidadeEntrega()) {
                        // The same quantity fills both format arguments of the status text.
                        requireView().findViewById<TextView>(R.id.quantidade_ativacao).text =
                            getString(
                                R.string.quantidade_ativacao_estado_atual,
                                requireView().findViewById<EditText>(R.id.quantidade)
                                    .text.toString().toInt(),
                                requireView().findViewById<EditText>(R.id.quantidade)
                                    .text.toString().toInt()
                            )
                        processaQuantidadeAtivacao(
                            requireView().findViewById<EditText>(R.id.quantidade)
                                .text.toString().toInt()
                        )
                    } else {
                        val mensagem =
                            AlertDialog.Builder(requireContext(), R.style.MaterialDialog)
                        mensagem.setTitle(R.string.msg_atencao_title)
                        mensagem.setMessage(ProdutoUtils.entregaMessage()).setCancelable (false)
                        mensagem.setNeutralButton(R.string.ok, null).create().show()
                        // When delivery is unavailable, the field is reset to the default and
                        // nothing is processed.
                        requireView().findViewById<EditText>(R.id.quantidade)
                            .setText(R.string.quantidade_produto_padrao)
                    }
                    true
                }
                else -> false
            }
        }

        // Initial status text, built from the stored quantity in the same way the Done handler
        // builds it.
        requireView().findViewById<TextView>(R.id.quantidade_ativacao).text =
            getString(
                R.string.quantidade_ativacao_estado_atual,
                oferta.getQuantPedBoni().toInt(),
                oferta.getQuantPedBoni().toInt()
            )
        // The activation progress bar starts at the offer's activated quantity.
        requireView().findViewById<ProgressBar>(R.id.progresso_ativacao)
            .setProgress(oferta.getQuantAtivada().toInt())

        // The first brand label loads products for the activation product code, and the second
        // label loads them for the bonus product code.
        requireView().findViewById<TextView>(R.id.marca_produto_1).setOnClickListener {
            carregarProdutosMarca(oferta.getCodigoProdAtiv())
        }
        requireView().findViewById<TextView>(R.id.marca_produto_2).setOnClickListener {
            carregarProdutosMarca(oferta.getCodigoProdBoni())
        }

    }

    /**
     * Signals that loading has started, then runs the product load off the main thread, passing an
     * empty group and subgroup along with the code.
     */
    private fun carregarProdutosMarca(codigoProduto:String) {

        // Sends NETLOADSTART, the value that handleEvent maps to showing the update progress bar.
        SBApplication.dispatchEvent (OfertaAutomaticaFragmentCarregarProdutosMarcaClosure, null, RequestCodesAndEvents.NETLOADSTART)

        val bundle = Bundle ().apply {
            putSerializable ("grupo", Grupo ())
            putSerializable ("subgrupo", SubGrupo ())
        }

        // The exception handler receives a lambda that calls this method again with the same
        // product code.
        lifecycleScope.launch (Dispatchers.IO+CoroutineExceptionHandlers.getCoroutineExceptionHandler (requireActivity (), { carregarProdutosMarca(codigoProduto) }, OfertaAutomaticaFragmentCarregarProdutosMarcaClosure3),
            block = OfertaAutomaticaFragmentCarregarProdutosMarcaClosure4(this, bundle, codigoProduto)
        ).invokeOnCompletion(OfertaAutomaticaFragmentCarregarProdutosMarcaClosure5)
    }

    /**
     * Removes every pending post of the runnable.
     */
    private fun removeRannableCallBack() {
        enviarItemRunnable?.let {
            enviarItemHandler.removeCallbacks(it)
        }
    }

    /**
     * Posts the runnable to run after 1000 ms.
     */
    private fun addRannableCallBack() {
        enviarItemRunnable?.let {
            enviarItemHandler.postDelayed(it, 1000)
        }
    }

    private fun initEnviarItemRunnable() {
        enviarItemRunnable = object : Runnable {
            override fun run() {
                // Clears any other pending copies of itself, then reads the current field value
                // and processes it.
                enviarItemHandler.removeCallbacks(this)
                val quantidadeRequerida =
                    requireView().findViewById<EditText>(R.id.quantidade)?.text?.toString()?.toInt()
                processaQuantidadeAtivacao(quantidadeRequerida)
            }
        }
    }

    /**
     * Switches the button between the two notify labels: any text other than the "aviseme" label
     * becomes that label. If the fragment is detached, context is null, the comparison fails and
     * the text is set to null.
     */
    fun toggleAvisarBtnTxt(btn: Button) {
        if (btn.text == context?.getString(R.string.view_produtoscatalogofragment_btn_aviseme)) {
            btn.text =
                context?.getString(R.string.view_produtoscatalogofragment_btn_nao_aviseme)
        } else {
            btn.text =
                context?.getString(R.string.view_produtoscatalogofragment_btn_aviseme)
        }
    }

    private fun carregarOfertaAutomatica() {

        // The dialog is built on the main thread before the launch and handed to the completion
        // closure.
        val dialogDetalhesOferta = DetalhesOfertaDialog(requireContext(), oferta)

        // On error, the handler is given a reference to this method so the whole load can run
        // again.
        lifecycleScope.launch (Dispatchers.IO+CoroutineExceptionHandlers.getCoroutineExceptionHandler (requireActivity (), ::carregarOfertaAutomatica, OfertaAutomaticaFragmentCarregarOfertaAutomaticaClosure2) ) {

            // Clears the opportunity-screen flag and saves it; this throws if AppContext.getFirst
            // returned null.
            appContext!!.controleTelaOportunidade = false
            appContext.save (false)

            carrinhoCompras.pedido.apply {
                // oportunidade_visualizada is set while change propagation is switched off and is
                // switched on again right after.
                desativarPropagacaoMudancas()
                oportunidade_visualizada = true
                ativarPropagacaoMudancas()
                appContext.refresh()
            }

            // Loads up to 100 products from offset 0 whose campaign list matches both codes; for
            // codes A and B the filter reads produtosCampanha = ["A", "B"].
            loadEntity(arrayOf(Produto::class.java), 100, 0, "produtosCampanha = [\"${oferta.getCodigoProdAtiv()}\", \"${oferta.getCodigoProdBoni()}\"]")

        }.invokeOnCompletion(OfertaAutomaticaFragmentCarregarOfertaAutomaticaClosure4(this, dialogDetalhesOferta))
    }

    /**
     * Flips the enabled state of each button. Both backgrounds follow the add button's state, so
     * the two buttons look the same for as long as their enabled states stay in step.
     */
    fun toggleAddAndRemBtns() {
        requireView().findViewById<ImageButton>(R.id.addUnidade).isEnabled =
            !requireView().findViewById<ImageButton>(R.id.addUnidade).isEnabled
        requireView().findViewById<ImageButton>(R.id.remUnidade).isEnabled =
            !requireView().findViewById<ImageButton>(R.id.remUnidade).isEnabled

        requireView().findViewById<ImageButton>(R.id.addUnidade).background =
            if (requireView().findViewById<ImageButton>(R.id.addUnidade).isEnabled) {
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.round_filled_primary_color_button
                )
            } else {
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.round_filled_disabled_color_button
                )
            }
        requireView().findViewById<ImageButton>(R.id.remUnidade).background =
            if (!requireView().findViewById<ImageButton>(R.id.addUnidade).isEnabled) {
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.round_filled_disabled_color_button
                )
            } else {
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.round_filled_primary_color_button
                )
            }
    }

    /**
     * A null quantity, for example from a field that could not be read, does nothing.
     */
    private fun processaQuantidadeAtivacao(quantidadeSolicitada:Int?) {

        quantidadeSolicitada?.let {

            // Saves the amount as a string (3 becomes "3") and marks the offer as changed before
            // the background work starts.
            oferta.setSelecionada("$it")
            oferta.setAlterado(true)
            oferta.save()
            toggleAddAndRemBtns()

            requireView().findViewById<ProgressBar>(R.id.oferta_atualizacao_progressbar)?.apply {
                visibility = View.VISIBLE
            }

            // The exception handler repeats the call with the same quantity, and the completion
            // closure receives the fragment and that quantity.
            lifecycleScope.launch (Dispatchers.IO+CoroutineExceptionHandlers.getCoroutineExceptionHandler (requireActivity (), { processaQuantidadeAtivacao(it) }, OfertaAutomaticaFragmentProcessaQuantidadeAtivacaoClosure4),
                block = OfertaAutomaticaFragmentProcessaQuantidadeAtivacaoClosure5(this)
            ).invokeOnCompletion(OfertaAutomaticaFragmentProcessaQuantidadeAtivacaoClosure6(this, it))
        }
    }

    override fun onDestroyView() {
        // Cancels any pending debounced run before the view goes away, because that run calls
        // requireView.
        removeRannableCallBack()
        super.onDestroyView()

        SBApplication.unregisterEventListener (this)

    }
    /**
     * Acts only on the first extra argument, so a call with no extras throws; values other than
     * NETLOADSTART and NETLOADSTOP are ignored.
     */
    override fun handleEvent(event: AppEvent?, args: Bundle?, vararg extra: Any?) {

        when (extra[0]) {
            RequestCodesAndEvents.NETLOADSTART -> {
                requireView().findViewById<ProgressBar>(R.id.oferta_atualizacao_progressbar)?.apply {
                    visibility = View.VISIBLE
                }
            }
            RequestCodesAndEvents.NETLOADSTOP -> {
                requireView().findViewById<ProgressBar>(R.id.oferta_atualizacao_progressbar)?.apply {
                    visibility = View.GONE
                }
            }
        }
    }
}
