/*
 * Builds and runs the general tab of an order form: a header with the client's masked CPF/CNPJ and
 * trade name, order code and date, a payment-condition combo, a price, discount and bonus
 * breakdown, freight and delivery lines, and an observation field. onInit must run before
 * onCreateForm, because it binds the session client and the cart's order under "cliente" and
 * "pedido", which every "pedido.*" and "cliente.*" expression resolves against. carrinhoCompras
 * and authHandler must be set before onInit. Saving sends the order in the background, and
 * avaliarApp collects a 1–10 rating with a comment.
 */
package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.RadioGroup
import org.json.JSONObject
import sb.core.foundation.SBApplication
import sb.core.online.RemoteMethodClient
import sb.core.util.AsyncRunnable
import sb.core.view.BaseFormFragment
import sb.core.view.ComboItem
import sb.core.view.OnComboItemSelectedListener
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.Exception.CondicaoPagamentoException
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.model.Cliente
import sb.exalla.utils.CpfCnpjMask
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.pedido.PedidoCollectionFragment
import net.sf.evraro.converters.DecimalFormatterConverter
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

class GeralPedidoFormFragment : BaseFormFragment(), PropertyChangeListener {

    /**
     * Shared by the form, the bindings and the closures. Each use dereferences it with !!, so it
     * must be set before onInit.
     */
    internal var carrinhoCompras: CarrinhoCompras? = null
    private var authHandler: ExallaAuthHandler? = null
    private val LOG = GeralPedidoFormFragment::class.java.simpleName

    internal var currentItem: ComboItem? = null

    private val cpfCnpjMask = CpfCnpjMask()
    private val comboListener: OnComboItemSelectedListener = GeralPedidoFormFragmentComboListenerClosure(this)


    fun setWebserviceIntraplast(webserviceIntraplast: RemoteMethodClient) {
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }


    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        Log.d(LOG, "--- ON INIT")

        // Throws if nobody is logged in or if the session has no "cliente" entry.
        val cliente = authHandler!!.loggedUser!!.session.get("cliente") as Cliente
        bindManager.put("cliente", cliente)
        bindManager.put("pedido", carrinhoCompras!!.pedido)
    }

    override fun onCreateForm() {
        Log.d(LOG, "--- ON CREATE FORM")

        newSection()
        addSimpleTable(1)
        // The document number comes from Cliente.getFirst() and is masked before going into the
        // %0% placeholder. The trade name on the next line passes the path string
        // "cliente.nome_fantasia" through the %p0% form instead.
        val cpf_cnpj = Cliente.getFirst().cpf_cnpj
        this.addPlainLabel(html("<big><b>%0%</b><big>", cpfCnpjMask.putMask(cpf_cnpj)), 1)
        this.addPlainLabel(html("<big><b>%p0%</b><big>", "cliente.nome_fantasia"), 1)


        newSection()
        addSimpleTable(2)

        val pedido = carrinhoCompras!!.pedido
        // The label is chosen once, while the form is built: it shows pre_orcamento until
        // num_orcamento exists, and num_orcamento after that.
        if (pedido.num_orcamento == null)
            addLabel("pedido.pre_orcamento", "Cod: <b><font color=\"RED\">%0%</font></b>")
        else
            addLabel("pedido.num_orcamento", "Cod: <b><font color=\"RED\">%0%</font></b>")
        addLabel("pedido.data_pedido", "Data: <b>%0%</b>")


        newSection(R.color.colorContrast)
        addSimpleTable(2)

        addPlainLabel(html("%s0%:", R.string.txt_pedido_geral_condicaopgto))
        // The combo is bound to the order's payment-condition code, with codigo as the value and
        // descricao as the text, and it reports selections to comboListener.
        addComboList("pedido.CondicaoPagamento_codigo", wrapList(carrinhoCompras!!.condicoesPagamento, "codigo", "descricao"), comboListener)


        addPlainLabel(html("%s0%:", R.string.txt_pedido_geral__formapgto))
        addPlainLabel(html("<b>%s0%</b>", R.string.boleto))

        // Every row of this table fills three cells (caption, amount, percentage). A row with no
        // percentage pads its third cell, as "Valor Pedido" does with a blank label and "Total a
        // Pagar" does with addEmptySpace, so the columns stay aligned.
        createSimpleTableSection(3)

        addPlainLabel("Valor Pedido:")
        // The pattern groups thousands and keeps two decimals, so 1234.5 becomes 1,234.50 under
        // default symbols.
        addLabel("pedido.preco_bruto_pedido", "R$ %0%", DecimalFormatterConverter("###,###,##0.00"))
        addPlainLabel("     ")

        addPlainLabel("Desc. Promo.:")
        addLabel("pedido.valor_total_desconto_Web", "<b><font color=\"RED\">-</font></b>R$ %0%", DecimalFormatterConverter("###,###,##0.00"))
        // In "%0%%" the value is followed by a literal percent sign, so 5 becomes 5.00%.
        addLabel("pedido.percental_total_desconto_Web", "%0%%", DecimalFormatterConverter("###,###,##0.00"))

        addPlainLabel("Desc. Vol.:")
        addLabel("pedido.valor_desconto_volume", "<b><font color=\"RED\">-</font></b>R$ %0%", DecimalFormatterConverter("###,###,##0.00"))
        addLabel("pedido.percental_desconto_volume", "%0%%", DecimalFormatterConverter("###,###,##0.00"))

        addPlainLabel("Total a Pagar:")
        addLabel("pedido.preco_total_pedido_Web", "<b><font color=\"RED\">R$ %0%</font></b>", DecimalFormatterConverter("###,###,##0.00"))
        addEmptySpace()


        newSection()
        addSimpleTable(3)
        addPlainLabel("Bonificação:")
        addLabel("pedido.valor_bonificado_Web", "R$ %0%", DecimalFormatterConverter("###,###,##0.00"))
        addLabel("pedido.percentual_bonificado_Web", "%0%%", DecimalFormatterConverter("###,###,##0.00"))

        addPlainLabel("Benefício Total:")
        addLabel("pedido.valor_total_desconto", "R$ %0%", DecimalFormatterConverter("###,###,##0.00"))
        addLabel("pedido.percentual_desconto", "%0%%", DecimalFormatterConverter("###,###,##0.00"))

        Log.d(LOG, "--- msg frete ${carrinhoCompras!!.pedido.mensagem_frete}")

        // The freight message is appended after "  -  " only when it is not empty. For example,
        // 15.0 with the message "grátis" gives "Frete: R$ 15.0  -  grátis".
        var msgFrete = ""
        if (carrinhoCompras!!.pedido.mensagem_frete != "")
            msgFrete = "  -  " + carrinhoCompras!!.pedido.mensagem_frete

        newSection()
        addSimpleTable(1)
        // The freight and delivery lines are plain strings built once, not bindings, so
        // refreshBindings does not update them. valor_frete is printed with toString, not the
        // decimal converter.
        addPlainLabel("Frete: R$ "+carrinhoCompras!!.pedido.valor_frete!!.toString()+msgFrete)
        addPlainLabel("Entrega: "+carrinhoCompras!!.pedido.previsao_entrega)

        newSection()
        addSimpleTable(1)
        addTextField("pedido.observacao", "Observação", 2)

    }

    override fun onReady() {
        menu.clear()

        // Loads the current order values into the bound views before the save button is added.
        refreshBindings()
        addFloatingButton(R.drawable.ic_save_white_48px, ContextCompat.getColor(context!!, R.color.textColorSecondary), GeralPedidoFormFragmentOnReadyClosure(this@GeralPedidoFormFragment))
    }

    /**
     * A bind failure caused by CondicaoPagamentoException only asks for a valid condition. Any
     * other failure is treated as a connection failure and returns to the client menu once the
     * alert is dismissed.
     */
    override fun onBindException(view: View, bindExpr: String, value: Any, e: Exception) {
        if (e.cause is CondicaoPagamentoException) {
            alert("Selecione uma condição de pagamento válida!")
            e.printStackTrace()
        } else {

            alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener {
                (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
            })
        }
    }

    override fun onVisible() {
        super.onVisible()
        menu.clear()
        // Refreshing here and in onResume makes the labels show the order's current values each
        // time the tab appears again.
        refreshBindings()
    }

    override fun onResume() {
        super.onResume()
        Log.d(LOG, "--- ON RESUME")
        Log.d(LOG, "--- tot desconto ${carrinhoCompras!!.pedido.valor_total_desconto!!.toString()}")
        refreshBindings()
    }

    override fun onFormSave() {
        // Only what salvarPedido throws before the background task starts, such as from
        // clearFocus, reaches this catch.
        try {
            salvarPedido()
        } catch (e: Exception) {
            alert(e.message)
        }
    }

    override fun onFormSaveException(exception: Exception) {
        super.onFormSaveException(exception)
        exception.printStackTrace()
        alert(exception.message)
    }

    /**
     * Errors are shown as a toast and are not rethrown.
     */
    private fun finalizarEdicaoPedido() {
        try {
            carrinhoCompras!!.finalizarEdicaoPedido()

        } catch (e: Exception) {
            e.printStackTrace()
            toast(e.message)
        }
    }

    /*
    * Envia o pedido para o servidor em segundo plano
    * */
    fun salvarPedido() {

        // Clearing focus first ends editing in the focused field, such as the observation box,
        // before the send starts.
        view!!.clearFocus()
        runAsync(R.string.txt_titlo_enviando_pedido, GeralPedidoFormFragmentSalvarPedidoClosure(this@GeralPedidoFormFragment))
    }

    override fun onBackPressed() {
        // The cancel prompt's answer is handled by GeralPedidoFormFragmentOnBackPressedClosure.
        confirm(R.string.confirma_cancela_pedido, GeralPedidoFormFragmentOnBackPressedClosure(this))
    }

    override fun afterOnbackPressed(): Boolean {
        return !super.afterOnbackPressed()
    }

    override fun propertyChange(propertyChangeEvent: PropertyChangeEvent) {

        println()
    }

    internal fun avaliarApp() {

        // The dialog has no title bar and cannot be cancelled, so it closes only through its save
        // or cancel buttons.
        val dialogPrincipal = Dialog(context!!)
        dialogPrincipal.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPrincipal.setCancelable(false)
        val v = View.inflate(context, R.layout.dialog_avaliacao, null)
        val gp = v.findViewById<View>(R.id.id_grupo) as RadioGroup
        val txt = v.findViewById<View>(R.id.id_texto) as EditText
        // A one-element array works as a mutable holder that the listener lambda can write to. If
        // no option is checked, 0 is sent as the score.
        val selecao = intArrayOf(0)
        gp.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.id_1 -> selecao[0] = 1
                R.id.id_2 -> selecao[0] = 2
                R.id.id_3 -> selecao[0] = 3
                R.id.id_4 -> selecao[0] = 4
                R.id.id_5 -> selecao[0] = 5
                R.id.id_6 -> selecao[0] = 6
                R.id.id_7 -> selecao[0] = 7
                R.id.id_8 -> selecao[0] = 8
                R.id.id_9 -> selecao[0] = 9
                R.id.id_10 -> selecao[0] = 10
            }
        }
        v.findViewById<View>(R.id.btn_salvar).setOnClickListener {

            runAsync(object : AsyncRunnable() {
                override fun onBackground(dialog: ProgressDialog) {
                    var data = JSONObject()
                    data.put("NOTA", selecao[0])
                    data.put("COMENTARIO", txt.text.toString())
                    // The persister is fetched from the IoC container on the background thread,
                    // just before the rating is sent.
                    val persister = SBApplication.getIocContainer().get("entityPersister") as ExallaEntityPersister
                    persister.enviarAvaliacao(data)
                }

                override fun onUiThread(backgroundException: Exception?) {
                    super.onUiThread(backgroundException)
                    // Both outcomes go to the order history menu and close the dialog. Only a
                    // success shows the thank-you alert first, and in that case the navigation
                    // waits until the alert is dismissed.
                    if (backgroundException == null) {
                        alert("Obrigado! Sua opinião é muito importante!", DialogInterface.OnDismissListener {
                            (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.HISTORICOPEDIDO.menuCode)
                            dialogPrincipal.dismiss()
                        })
                    } else {
                        (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.HISTORICOPEDIDO.menuCode)
                        dialogPrincipal.dismiss()
                    }
                }
            })

        }
        v.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            // Cancelling sends nothing and moves on to the order list instead of the history menu.
            chain(PedidoCollectionFragment())
            dialogPrincipal.dismiss()
        }
        dialogPrincipal.setContentView(v)
        dialogPrincipal.show()

    }

    override fun afterFormSave(): Boolean {
        return true
    }

}
