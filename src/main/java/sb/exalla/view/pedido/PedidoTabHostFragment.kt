/*
 * Hosts the order screen as four fixed tabs (campaigns, catalog, cart, general) and keeps them in
 * step with a shared AppContext record. onInit resets the screen flags and either opens the
 * onboarding tutorial or shows an order-updated toast. onReady looks up the current payment
 * condition on a background executor and shows it in a Snackbar. When the user leaves the campaign
 * or catalog tab while controleTela is true, a network step runs through runAsync and then clears
 * the flag. carrinhoCompras must be supplied through setCarrinhoCompras before onInit and onReady
 * run, since both dereference it with !!.
 */
package sb.exalla.view.pedido

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import androidx.core.content.ContextCompat
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import java.util.concurrent.Executors

import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseTabHostFragment
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.custom.behavior.EnviarItemPedidoBehavior
import sb.exalla.model.AppContext
import sb.exalla.utils.GetCondicaoPagamentoPedido
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.pedido.tabs.CarrinhoComprasCollectionFragment
import sb.exalla.view.pedido.tabs.GeralPedidoFormFragment
import sb.exalla.view.pedido.tabs.OportunidadeCollectionFragment
import sb.exalla.view.tutorial.pedido.PedidoOnBoarding

class PedidoTabHostFragment : BaseTabHostFragment() {

    /**
     * Loaded once when the fragment is built, written back with save(false), and reloaded with
     * refresh() each time a tab is left, so it reflects changes saved elsewhere.
     */
    private var appContext: AppContext? = AppContext.getFirst()
    /**
     * Null until setCarrinhoCompras is called; onInit's non-tutorial branch, onReady and the
     * catalog sync all throw NullPointerException if it is still null.
     */
    private var carrinhoCompras: CarrinhoCompras? = null

    val log: String = this.javaClass.simpleName

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        // Clearing controleTela here means that leaving a tab starts no sync until the flag has
        // been set true again after this point.
        appContext?.controleTela = false
        appContext?.controleTelaOportunidade = true
        appContext?.save(false)
        setTabMode(TabLayout.MODE_FIXED)

        SBApplication.registerEventListener(this)

        Log.d(log, "--- ON INIT ")
        val tutorial_pedido = appContext!!.tutorial_pedido

        // tutorial_pedido is a nullable Boolean, so a null value throws here instead of counting
        // as false.
        if (tutorial_pedido!!) {
            val intent = Intent(context, PedidoOnBoarding::class.java)
            startActivity(intent)

        } else {
            if (carrinhoCompras!!.pedido.pedidoAtualizado!!) {
                try {
                    val toast = Toast.makeText(context, getString(R.string.pedido_mensagem_01), Toast.LENGTH_LONG)
                    // Centers the toast and shifts it 250 pixels down from the center.
                    toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 250)
                    toast.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    alert(getString(R.string._error_internetaccess)) {
                        (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                    }
                }
            }
        }
    }

    override fun onReady() {
        // Each onReady call creates its own single-thread executor. A successful lookup shows the
        // payment description in a long Snackbar on the activity's content view, and a failure is
        // only printed.
        val service = Executors.newSingleThreadExecutor()
        service.submit(GetCondicaoPagamentoPedido(
                carrinhoCompras!!.pedido.condicaoPagamento_codigo!!, { condicaoPagamento ->
            Snackbar.make(activity!!.findViewById(android.R.id.content), "Condição de pagamento Atual: " + condicaoPagamento.descricao, Snackbar.LENGTH_LONG).show()
        }, { exception ->
            exception.printStackTrace()
        }))
    }

    /**
     * onTabUnselected tells the tabs apart by their displayed text, so the campaign and catalog
     * titles here must match the strings it compares against.
     */
    override fun onCreateTabs() {
        addTab("tab_oportunidades", getString(R.string.tab_campanha), R.drawable.ic_campanhas, OportunidadeCollectionFragment::class.java, createArgsBundle("oportunidades"))
        addTab("tab_catalogo", getString(R.string.tab_catalogo), R.drawable.ic_catalogo, PedidoControllerFragment::class.java, createArgsBundle("catalogo"))
        addTab("tab_carrinho", getString(R.string.tab_carrinho), R.drawable.ic_carrinho, CarrinhoComprasCollectionFragment::class.java, createArgsBundle("carrinho"))
        addTab("tab_geral", getString(R.string.tab_geral), R.drawable.ic_geral, GeralPedidoFormFragment::class.java, createArgsBundle("geral"))
    }

    /**
     * Always reports false to the base class's back-press hook.
     */
    override fun afterOnbackPressed(): Boolean {
        return false
    }

    /**
     * Gives each tab a Bundle whose "tipo" key names its role; it also injects dependencies again
     * on every call.
     */
    private fun createArgsBundle(tipoCategoria: String): Bundle {
        SBApplication.injectDependencies(this)
        val b = Bundle()
        b.putString("tipo", tipoCategoria)
        return b
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

        menu.clear()

        // Reloads the stored flags before controleTela is read below.
        appContext!!.refresh()
        Log.d(log, "--- ON TAB UNSELECTED ")

        Log.d(log, "--- SAINDO DA ABA ")

        // Both sides use the same string resource, so the match still holds when the app runs in
        // another language.
        if ((tab.text) == getString(R.string.tab_campanha)) {
            Log.d(log, "--- OPORTUNIDADE ")
            // For example, with the flag true, leaving the campaign tab calls chamarServicoSete
            // and saves the flag as false, so leaving it a second time skips the call.
            if (appContext!!.controleTela!!) {
                runAsync(object : AsyncRunnable() {

                    override fun onBackground(dialog: ProgressDialog) {

                        Log.d(log, "--- chama serviço 7 ")
                        val entityPersister = SBApplication.getIocContainer().get<Any>("entityPersister") as ExallaEntityPersister
                        entityPersister.chamarServicoSete()

                        // The flag is cleared only after the service call returns without
                        // throwing, so after a failure it stays true and the next time the tab is
                        // left the call runs again.
                        appContext!!.controleTela = false
                        appContext!!.save(false)
                    }

                    override fun onUiThread(backgroundException: Exception?) {
                        super.onUiThread(backgroundException)
                        if (backgroundException != null) {
                            // Any RuntimeException, not only network errors, gets the
                            // connection-failure alert. Other exceptions show their message. In
                            // both cases the alert callback moves to the CLIENTES menu.
                            if (backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException || backgroundException is RuntimeException) {
                                alert(R.string.alert_connectionfail) {
                                    (this@PedidoTabHostFragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                }
                            } else {
                                alert("Erro: ${backgroundException.message}") {
                                    (this@PedidoTabHostFragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                }
                            }
                        }
                    }
                })
            }
        }

        if ((tab.text) == getString(R.string.tab_catalogo)) {
            Log.d(log, "--- CATÁLOGO")
            Log.d(log, "--- appContext.getControleTela() " + appContext?.controleTela)
            menu.clear()
            if (appContext!!.controleTela!!) {

                runAsync(object : AsyncRunnable() {

                    override fun onBackground(dialog: ProgressDialog) {
                        // Sends the cart's items to the web service with the same flag rule as the
                        // campaign branch: the flag is cleared only when the send succeeds.
                        EnviarItemPedidoBehavior(carrinhoCompras!!).enviarItemPedidoWeb()

                        appContext!!.controleTela = false
                        appContext!!.save(false)
                    }

                    override fun onUiThread(backgroundException: Exception?) {
                        super.onUiThread(backgroundException)
                        if (backgroundException != null) {
                            if (backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException || backgroundException is RuntimeException) {
                                alert(R.string.alert_connectionfail) {
                                    (this@PedidoTabHostFragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                }
                            } else {
                                alert("Erro: ${backgroundException.message}") {
                                    (this@PedidoTabHostFragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                }
                            }
                        }
                    }
                })
            }
        }

        // The base handler runs right after the async work is scheduled; it does not wait for that
        // work to finish.
        super.onTabUnselected(tab)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {

        Log.d(log, "--- ON TAB SELECTED")
        activity?.title = tab.text

        val icon = tab.icon
        // SRC_IN keeps the icon's shape and alpha and replaces its colors with colorContrast.
        icon?.setColorFilter(ContextCompat.getColor(context!!, R.color.colorContrast), PorterDuff.Mode.SRC_IN)

        super.onTabSelected(tab)
    }

}
