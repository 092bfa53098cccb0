/*
 * Shows the history of saved orders in a list that can be refreshed by swiping. onViewCreated
 * wires the adapter, the refresh gesture and the add button, then starts a load. Each load is a
 * coroutine on the IO dispatcher that turns the spinner on and calls loadEntity for orders and
 * their items. When the coroutine ends, GetPedidosCompletion either shows an error dialog or
 * refills the adapter from Pedido_cadastrado.list() and toggles the empty-list message, then stops
 * the spinner, all on the UI thread.
 */
package sb.exalla.view.pedido

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.model.Item_pedido_cadastrado
import sb.exalla.model.Pedido_cadastrado
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.view.BaseFragment
import sb.exalla.view.adapters.HistoricoPedidoRecyclerAdapter
import sb.exalla.view.dialogs.ItensHistoricoPedidoDialog
import sb.exalla.view.menu.MainActivityMenu

class HistoricoPedidoFragment : BaseFragment() {

    /**
     * Holds the most recent load coroutine; each call to getPedidosJob overwrites it, so it is
     * only initialised once the first load has started.
     */
    private lateinit var job: Job

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        SBApplication.injectDependencies(this)
        setHasOptionsMenu(true)
        // Keeps the toolbar fixed while the list scrolls
        val toolbar = requireActivity().findViewById<View>(R.id.toolbar)
        (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
        return inflater.inflate(R.layout.historico_pedido_fragment_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.menu_properties_orcamento)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbar()

        // Tapping an order hands it to ItensHistoricoPedidoDialog under the key
        // "pedidoCadastrado"; the cast throws ClassCastException if the object is not
        // Serializable.
        val listener: (Pedido_cadastrado) -> Unit = { pc ->
            val bundle = Bundle().apply { putSerializable("pedidoCadastrado", pc as Serializable) }
            ItensHistoricoPedidoDialog().also {
                it.arguments = bundle
                show(it)
            }
        }
        val listaPedidoAdapter = HistoricoPedidoRecyclerAdapter(activity as MainActivityMenu, listener)
        requireView().findViewById<RecyclerView>(R.id.lista_pedidos)?.adapter = listaPedidoAdapter
        requireView().findViewById<RecyclerView>(R.id.lista_pedidos)?.layoutManager = LinearLayoutManager(context)

        // Loads once when the view is created; the swipe gesture repeats the same load with the
        // same adapter instance.
        getPedidosJob(listaPedidoAdapter)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getPedidosJob(listaPedidoAdapter)
        }

        requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener {
            changeFragment(PedidoControleDeAbertura())
        }
    }

    private fun getPedidosJob(listaPedidoAdapter: HistoricoPedidoRecyclerAdapter) {
        // The exception handler receives a lambda that relaunches this same load with the same
        // adapter, plus an empty lambda. The spinner is switched on through runOnUiThread because
        // this body runs on an IO thread.
        job = lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), { getPedidosJob(listaPedidoAdapter) }, {})) {
            activity?.runOnUiThread {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
            }

            loadEntity(arrayOf(Pedido_cadastrado::class.java, Item_pedido_cadastrado::class.java))
        }.also {
            // The completion handler fires after the body finishes, fails or is cancelled, on
            // whichever thread ends the job, which is why every UI change inside it hops to the UI
            // thread.
            it.invokeOnCompletion(GetPedidosCompletion(listaPedidoAdapter))
        }
    }

    /**
     * Invoked with null on normal completion and with the cause otherwise; cancellation also
     * arrives as a non-null cause and therefore also shows the error dialog.
     */
    inner class GetPedidosCompletion(private val listaPedidoAdapter: HistoricoPedidoRecyclerAdapter) : (Throwable?) -> Unit {
        override fun invoke(th: Throwable?) {
            if (th != null) {
                activity?.runOnUiThread {
                    AlertDialog.Builder(requireContext(), R.style.MaterialDialog).also {
                        it.setMessage("Um erro ocorreu")
                        it.setTitle(getString(R.string.error_generic_title))
                        it.setNeutralButton(getString(R.string.ok), null)
                        it.create()
                        it.show()
                    }
                }
            } else {
                activity?.runOnUiThread {
                    listaPedidoAdapter.clear()
                    // The adapter is cleared before being refilled from the local store, so a
                    // reload replaces the rows instead of appending to them.
                    listaPedidoAdapter.addAll(Pedido_cadastrado.list())

                    // If the fragment's view is already gone when this runs, the adapter is still
                    // refilled but the empty-message toggle is skipped.
                    val v = view ?: return@runOnUiThread
                    if (listaPedidoAdapter.itemCount == 0) {
                        show(v.findViewById<TextView>(R.id.msg_lista_vazia))
                    } else {
                        hide(v.findViewById<TextView>(R.id.msg_lista_vazia))
                    }
                }
            }
            // Runs after both branches, so the spinner stops after success and after failure; the
            // null-checked lookup skips the update when the view has been destroyed.
            activity?.runOnUiThread {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            }
        }

    }

    /**
     * Back presses are ignored unless the fragment was opened with a "goBack" argument set to
     * true; only then does the base handling run.
     */
    override fun _onBackPressed() {
        if (arguments != null && requireArguments().containsKey("goBack") && requireArguments().getBoolean("goBack")) {
            super._onBackPressed()
        }
    }

}
