/*
 * Shows the order's shopping cart as a list, reloads it from the web service or local data, and
 * drives the steps around saving the order. Cart state lives in the shared CarrinhoCompras object
 * taken from the IoC container. Most actions run in a lifecycleScope coroutine on Dispatchers.IO,
 * and their invokeOnCompletion callbacks update the screen afterwards. Each coroutine's exception
 * handler gets a lambda that calls the same method again with the same arguments, so a failed step
 * can be retried. Loading starts on view creation, on pull-to-refresh and on certain events from
 * the application event bus, which the fragment joins in onCreateView and leaves in onDestroyView.
 */
package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.DateHelper
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.custom.behavior.EnviarItemPedidoBehavior
import sb.exalla.enums.RequestCodesAndEvents
import sb.exalla.model.EnderecoEntrega
import sb.exalla.model.ItemPedido
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.view.adapters.ItemCarrinhoRecyclerAdapter
import sb.exalla.view.dialogs.DadosCartaoDialog
import sb.exalla.view.dialogs.EditarQuantidadeItemDialog
import sb.exalla.view.hometabs.BaseController
import sb.exalla.view.pedido.HistoricoPedidoFragment
import sb.exalla.view.publicacoes.NovidadeTabHost

/**
 * Fragment for the cart tab; it is also the click listener for the notification action view in its
 * options menu.
 */
class CarrinhoComprasFragment : BaseController(), View.OnClickListener {

    /**
     * Both lateinit fields are assigned in onViewCreated, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var carrinhoCompras: CarrinhoCompras
    internal lateinit var database: SQLiteDatabase

    /**
     * Nullable because onDestroyView clears it; calls made through ?. then do nothing once the
     * view is gone.
     */
    internal var adapter: ItemCarrinhoRecyclerAdapter? = null
    internal var dadosCartaoDialog: DadosCartaoDialog? = null

    /**
     * Taken from the activity's layout, not this fragment's; a handled event may replace it, and
     * onDestroyView hides it and drops the reference.
     */
    internal var bottomView: View? = null
    internal var progressBarSheet: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registering here pairs with unregisterEventListener in onDestroyView, so handleEvent is
        // only reached while the fragment has a view.
        SBApplication.injectDependencies(this)
        SBApplication.registerEventListener(this)
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.carrinho_compras_fragment_layout, container, false)
    }

    // Itens bonificados têm o código terminado em "S"
    internal fun bonificado(itemPedido: ItemPedido): Boolean = itemPedido.codigo.substring(itemPedido.codigo.lastIndex) == "S"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Dependencies are fetched by string key and cast, so a missing or differently typed entry
        // fails here with a cast exception.
        carrinhoCompras = SBApplication.getIocContainer().get("carrinhoCompras") as CarrinhoCompras
        bottomView = activity?.findViewById(R.id.bottom_sheet)
        database = SBApplication.getIocContainer().get("database") as SQLiteDatabase
        adapter = ItemCarrinhoRecyclerAdapter(requireActivity(), CarrinhoComprasFragmentOnViewCreatedClosure(this), CarrinhoComprasFragmentOnViewCreatedClosure2(this))
        requireView().findViewById<RecyclerView>(R.id.lista_produtos_carrinho).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.lista_produtos_carrinho).layoutManager = LinearLayoutManager(context)
        // Pull-to-refresh loads with carregarOnline true, so pending items are sent and the
        // service is queried before local items are reloaded.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setOnRefreshListener {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    carregarItensCarrinho(true)
                }
        insertIntoBottomSheet(bottomView)
        //Caso a lista de itens estiver vazia, seta a Textview informando que a lista está vazia na tela
        if (adapter?.itemCount == 0) {
            show(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
        } else {
            hide(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
        }
        // The first load also goes online and starts by clearing the adapter.
        carregarItensCarrinho(true)
    }

    internal fun insertIntoBottomSheet(bottomSheetView: View?) {
        bottomSheetView?.run {
            // The work is posted with runOnUiThread so view changes happen on the main thread;
            // nothing happens when the sheet or the activity is null.
            activity?.runOnUiThread(CarrinhoComprasFragmentInsertIntoBottomSheetInlinedRunLambda1(this, this@CarrinhoComprasFragment, bottomSheetView))
        }
    }

    internal fun alterarQuantidadeItem(itemPedido: ItemPedido) {
        // The quantity goes to the dialog as an Int, so any fractional part is dropped, for
        // example 2.5 shows as 2.
        val editarQuantidadeItemDialog = EditarQuantidadeItemDialog(requireContext(), itemPedido.quantidade.toInt())
        editarQuantidadeItemDialog.show()
        // The listener gets both the item and the dialog, so any change is handled only when the
        // dialog is dismissed.
        editarQuantidadeItemDialog.setOnDismissListener(CarrinhoComprasFragmentAlterarQuantidadeItemClosure(this, itemPedido, editarQuantidadeItemDialog))
    }

    internal fun removerItemPedido(itemPedido: ItemPedido) {
        // The spinner is turned on before the IO removal starts.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), { removerItemPedido(itemPedido) }, CarrinhoComprasFragmentRemoverItemPedidoClosure2),
                block = CarrinhoComprasFragmentRemoverItemPedidoClosure3(this, itemPedido))
    }

    internal fun exibirSelecionarDataEntregaDialog() {
        // launchWhenResumed holds each dialog block until the fragment is resumed, so no dialog
        // opens while it is paused or stopped.
        lifecycleScope.launchWhenResumed(CarrinhoComprasFragmentExibirSelecionarDataEntregaDialogClosure(this))
    }

    internal fun exibirDialogSelecionarEnderecoPedido() {
        lifecycleScope.launchWhenResumed(CarrinhoComprasFragmentExibirDialogSelecionarEnderecoPedidoClosure(this))
    }

    internal fun exibirDialogDadosCartao(enderecoSelecionado: EnderecoEntrega) {
        lifecycleScope.launchWhenResumed(CarrinhoComprasFragmentExibirDialogDadosCartaoClosure(this, enderecoSelecionado))
    }

    private fun updateDataEntregaSelecionada(dataEntrega: String) {
        // A date that already uses slashes is stored unchanged; any other value goes through
        // SimpleDateFormat with the pattern yyyy/MM/dd in the device locale.
        carrinhoCompras.pedido.data_entrega_selecionada = if (DateHelper().isDateWithSlashes(dataEntrega)) dataEntrega
        else SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(dataEntrega)
    }

    internal fun salvarPedido() {
        // invokeOnCompletion runs whether the save finishes, fails or is cancelled.
        show(progressBarSheet)
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), { salvarPedido() }, CarrinhoComprasFragmentSalvarPedidoClosure2)) {
            carrinhoCompras.salvarPedido()
        }.invokeOnCompletion(CarrinhoComprasFragmentSalvarPedidoClosure4(this))
    }

    internal fun avaliarApp() {
        val dialogPrincipal = Dialog(requireContext(), R.style.MaterialDialog)
        dialogPrincipal.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog can't be cancelled, only its two buttons close it.
        dialogPrincipal.setCancelable(false)
        val contentview = View.inflate(context, R.layout.dialog_avaliacao, null)
        val radioGroup = contentview.findViewById<RadioGroup>(R.id.id_grupo)
        val editText = contentview.findViewById<EditText>(R.id.id_texto)
        // Nota escolhida no RadioGroup
        val selecao = IntArray(1)
        radioGroup.setOnCheckedChangeListener(CarrinhoComprasFragmentAvaliarAppClosure(selecao))
        contentview.findViewById<View>(2131361976).setOnClickListener {
            // Sends the current rating, the typed comment and the dialog to the background save.
            prepararESalvarPedido(selecao[0], editText.text.toString(), dialogPrincipal)
        }
        contentview.findViewById<View>(2131361971).setOnClickListener {
            // This button skips the rating, opens the order history and closes the dialog.
            chain(HistoricoPedidoFragment())
            dialogPrincipal.dismiss()
        }
        dialogPrincipal.setContentView(contentview)
        dialogPrincipal.show()
    }

    private fun prepararESalvarPedido(nota: Int, comentario: String, dialogPrincipal: Dialog) {
        // The retry lambda captures the same rating, comment and dialog, so a retry repeats the
        // same submission.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), { prepararESalvarPedido(nota, comentario, dialogPrincipal) }, CarrinhoComprasFragmentPrepararESalvarPedidoClosure2),
                block = CarrinhoComprasFragmentPrepararESalvarPedidoClosure3(this, nota, comentario, dialogPrincipal))
    }

    internal fun carregarItensCarrinho(carregarOnline: Boolean) {
        // Clearing first leaves the list empty until the completion callback runs.
        adapter?.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), { carregarItensCarrinho(carregarOnline) }, CarrinhoComprasFragmentCarregarItensCarrinhoClosure2)) {
            // With carregarOnline false the coroutine body does no work, and only the completion
            // callback runs.
            if (carregarOnline) {
                // a resposta do serviço 7 substitui os itens: os alterados ainda não enviados vão antes
                if (carrinhoCompras.containsItensParaEnviar()) EnviarItemPedidoBehavior(carrinhoCompras).enviarItemPedidoWeb()
                (SBApplication.getIocContainer().get("entityPersister") as ExallaEntityPersister).chamarServicoSete()
                // Reads ItemPedido entities again after the service call has replaced them.
                loadEntity(ItemPedido::class.java)
            }
        }.invokeOnCompletion(CarrinhoComprasFragmentCarregarItensCarrinhoClosure4(this))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ver_notificacoes -> {
                val args = Bundle().apply {
                    // Opens NovidadeTabHost at tab 0 with the NOTIFICATION flag set.
                    putBoolean("NOTIFICATION", true)
                    putInt("tab", 0)
                }
                changeFragment(NovidadeTabHost(), args)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Action items are added only while the cart tab is selected.
        if (isTabSelected(R.string.tab_carrinho)) {
            inflater.inflate(R.menu.carrinho_compras_actions_menu, menu)
            // Goes through the menu by index so each inflated item can be set up by its id.
            repeat(menu.size()) { i ->
                val menuItem = menu.getItem(i)
                when (menuItem.itemId) {
                    R.id.search -> {
                        if (isTabSelected(R.string.tab_carrinho)) {
                            search(menuItem)
                        }
                    }

                    R.id.ver_notificacoes -> {
                        menuItem.actionView.setOnClickListener(this)
                        // The badge shows the count as an integer and is hidden when the count is
                        // zero.
                        menuItem.actionView.findViewById<TextView>(R.id.qtd_notificacoes).text = carrinhoCompras.pedido.quantNotificacao.toInt().toString()
                        if (carrinhoCompras.pedido.quantNotificacao != null &&
                                carrinhoCompras.pedido.quantNotificacao.toInt() == 0) {
                            menuItem.actionView.findViewById<TextView>(R.id.qtd_notificacoes).visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    override fun handleEvent(event: AppEvent?, args: Bundle?, vararg extra: Any?) {
        // An event with fewer extras than the condition reads throws
        // ArrayIndexOutOfBoundsException, which the catch absorbs, so such an event is ignored.
        try {
            // && binds tighter than ||: it matches a tab transition to the cart tab whose third
            // extra is 1, or a network-stop event whose second extra is EnviarItemPedidoBehavior's
            // simple class name.
            if (extra[0] == RequestCodesAndEvents.TABTRANSITION && extra[1] == context?.getString(R.string.tab_carrinho) && extra[2] == 1 || (extra[0] == RequestCodesAndEvents.NETLOADSTOP &&
                            extra[1] == EnviarItemPedidoBehavior::class.java.simpleName)) {
                // An optional fourth extra replaces the bottom sheet view.
                if (extra.size == 4 && extra[3] != null) {
                    bottomView = extra[3] as View
                }
                view ?: return // a página do Carrinho fora da tela (sem view) recarrega ao ser aberta
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
                    // No reload starts while a refresh is already running, which avoids a second
                    // clear and launch; this reload is local only.
                    if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                        carregarItensCarrinho(false)
                    }
                }
                //Caso a lista de itens estiver vazia, seta a Textview informando que a lista está vazia na tela
                if (adapter?.itemCount == 0) {
                    show(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
                } else {
                    hide(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
                }
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The sheet is hidden and the adapter detached while the view still exists, before events
        // are unregistered.
        hide(bottomView)
        requireView().findViewById<RecyclerView>(R.id.lista_produtos_carrinho).adapter = null
        dadosCartaoDialog = null
        adapter = null
        bottomView = null
        SBApplication.unregisterEventListener(this)
        super.onDestroyView()
    }

    override fun onBackPressed() {
        // Back goes to the first tab instead of leaving the screen.
        selectTab(0)
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.app_name)
        // Pending items are sent only when the fragment is visible on resume.
        if (isVisible) {
            enviarItensPedido()
        }
    }

    private fun enviarItensPedido() {
        // Records on the IO thread whether a send was started, for the completion callback to
        // read; it becomes true only when items were waiting.
        val sendingItemPedido = AtomicReference<Boolean?>(false)
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), { enviarItensPedido() }, CarrinhoComprasFragmentEnviarItensPedidoClosure2)) {
            if (carrinhoCompras.containsItensParaEnviar()) {
                sendingItemPedido.set(true)
                val p = EnviarItemPedidoBehavior(carrinhoCompras)
                p.enviarItemPedidoWeb()
            }
        }.invokeOnCompletion(CarrinhoComprasFragmentEnviarItensPedidoClosure4(this, sendingItemPedido))
    }
}
