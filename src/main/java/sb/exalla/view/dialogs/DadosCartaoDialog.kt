/*
 * Collects card payment details for a shopping cart's order and submits a MaxiPago authorization.
 * The constructor fixes the item total. onCreate loads qualifying installment plans in the
 * background, lists the client's saved cards plus an add-card entry, and wires CVV validation and
 * the buttons. Selecting a saved card copies its data into salvarCartaoClienteDataClass, while the
 * add-card entry opens DadosNovoCartaoDialog, whose dismissal may save the order directly.
 * Finalizing runs calcularJuros, then calls finalizar or finalizarTokenizado depending on whether
 * the stored card has a token, and finalizando blocks repeat submissions.
 */
package sb.exalla.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.dataClasses.AutorizacaoDataClass
import sb.exalla.dataClasses.AutorizacaoTokenizadaDataClass
import sb.exalla.dataClasses.SalvarCartaoClienteDataClass
import sb.exalla.enums.CardProcessors
import sb.exalla.enums.CurrencyCodes
import sb.exalla.enums.MaxiPagoTransactionStatusResponse
import sb.exalla.model.Cartao
import sb.exalla.model.Cliente
import sb.exalla.model.EnderecoEntrega
import sb.exalla.model.ItemPedido
import sb.exalla.model.Parcelas
import sb.exalla.utils.CardValidator
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.DadosPagamento
import sb.exalla.utils.MaxiPagoNetworkRequester
import sb.exalla.view.menu.MainActivityMenu

import timber.log.Timber

/**
 * Must be built with the four-argument constructor before it is shown. onCreate and the request
 * builders read activity, carrinhoCompras and enderecoEntrega, and only that constructor sets
 * them, so the one-argument form leaves them uninitialized and onCreate throws.
 */
class DadosCartaoDialog: Dialog {

    companion object {
        const val checarFraude = "Y"
        const val naoChecarFraude = "N"
        /**
         * Sent as tipoParcelamento by finalizar.
         */
        const val parceladoNaOperadora = "Y"
        /**
         * Accepted CVV lengths, inclusive: validCVV passes 3 or 4 characters and rejects 2 or 5.
         */
        val cvvLength = IntRange(3, 4)
    }

    /**
     * Result of the last validCVV call. The finalize button also proceeds without it when the CVV
     * field is disabled for a tokenized card.
     */
    private var formIsValid = false
    /**
     * Items plus freight plus installment interest, written by calcularJuros and rounded to cents
     * when placed in a request. It stays 0.0 until calcularJuros runs.
     */
    private var totalPedido = 0.0
    internal lateinit var carrinhoCompras: CarrinhoCompras
    private lateinit var enderecoEntrega: EnderecoEntrega
    internal lateinit var activity: Activity
    private val cardValidator = CardValidator()
    /**
     * Sum of unit sale price times quantity over the order's items, fixed at construction; items
     * at 10.0×3 and 5.0×2 give 40.0.
     */
    private var valorItens: Double = 0.0
    /**
     * Installment plans whose minimum value the order reaches, filled on a background thread in
     * onCreate.
     */
    internal val listaParcelas = arrayListOf<Parcelas>()
    internal lateinit var parcelasAdapter: ArrayAdapter<String>
    var codigoAutorizacao = ""
    var nsu = ""
    var processOrder = false
    /**
     * Read once when the dialog is created, from the authHandler registered in the application's
     * container rather than the constructor's authHandler. The cast throws if the session holds no
     * client.
     */
    internal val cliente = SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler").loggedUser?.session?.get("cliente") as Cliente
    private lateinit var authHandler: ExallaAuthHandler
    internal lateinit var cartoesSalvosAdapter: ArrayAdapter<String>
    internal lateinit var salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass
    /**
     * Set while a payment attempt is in flight so repeated taps on the finalize button are
     * ignored. The new-card dismiss handler and an empty tokenized response reset it.
     */
    internal var finalizando = false

    constructor(context: Context): super(context, R.style.MaterialDialog)
    constructor(activity: Activity, carrinhoCompras: CarrinhoCompras, authHandler: ExallaAuthHandler, enderecoEntrega: EnderecoEntrega):this(activity) {
        this.carrinhoCompras = carrinhoCompras
        this.activity = activity
        this.authHandler = authHandler
        // The !! throws if the cart has no order or no item list.
        this.valorItens = carrinhoCompras.pedido?.itensPedido?.sumByDouble { it.preco_unitario_venda * it.quantidade }!!
        this.enderecoEntrega = enderecoEntrega
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dados_cartao_dialog_layout)
        // Starts from the client's merchant credentials. Card fields are filled later by the
        // saved-card spinner or by the new-card dialog.
        salvarCartaoClienteDataClass = SalvarCartaoClienteDataClass(cliente.merchantIdMaxiPago, cliente.merchantKeyMaxiPago)
        salvarCartaoClienteDataClass.endereco = enderecoEntrega

        // Both adapters must exist before the background job below adds plans to parcelasAdapter.
        parcelasAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1)
        cartoesSalvosAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1)

        // Installments are queried on the IO dispatcher so the database read stays off the main
        // thread. The completion callback runs whether the job succeeded or failed.
        getScope().launch(
            Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                activity,
                { },
                { })
        ) {

            // Only plans whose valorMinimo is at or below items plus freight qualify; with items
            // 180.0 and freight 20.0, a plan with minimum 200.0 is included and one with 250.0 is
            // not.
            listaParcelas.addAll(Parcelas.list("valorMinimo <= ?", arrayOf(
                (valorItens + carrinhoCompras.frete))
            ))
            if (listaParcelas.size > 1) {
                listaParcelas.sortBy {
                    it.numeroParcelas
                }
            }
            // Plans are added in installment order, skipping blank descriptions and descriptions
            // already present, so two plans with the same text appear once.
            listaParcelas.forEach {
                if (parcelasAdapter.getPosition(it.descricao) == -1 && it.descricao != "") {
                    parcelasAdapter.add(it.descricao)
                }

            }
        }.invokeOnCompletion(DadosCartaoDialogErroParcelas(this)::invoke)
        findViewById<TextView>(R.id.valor_frete).text = context.getString(R.string.dadoscartaodialog_frete_label, carrinhoCompras.frete)
        findViewById<TextView>(R.id.valor_itens).text = context.getString(R.string.dadoscartaodialog_valor_itens, valorItens)
        findViewById<ImageButton>(R.id.show_cvv_tooltip).setOnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(R.string.dadoscartaodialog_cvv_tooltip)
                .setPositiveButton(android.R.string.ok) { _, _ ->

                }.create().show()
        }
        // Each keystroke revalidates the CVV, which shows or clears the field error and also
        // updates formIsValid.
        findViewById<TextInputEditText>(R.id.cartao_cvv).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextInputEditText>(R.id.cartao_cvv).error = validCVV(s.toString())
            }

        })
        // Saved cards are matched on the client's cpf_cnpj and on a login that is the email for
        // social-network logins and cpf_cliente otherwise.
        val cartoes = Cartao.list("chaveCliente = ? and loginCliente = ?", arrayOf(cliente.cpf_cnpj, if (cliente.redeSocial) cliente.email else cliente.cpf_cliente))
        cartoes.forEach {
            // Spinner positions 0..n-1 follow the order of cartoes, which the selection handler
            // relies on to map a position back to a card.
            cartoesSalvosAdapter.add(cardValidator.hideCardNum(it.numero))
        }
        // The add-card entry is always last, so count - 1 identifies it; with two saved cards it
        // sits at position 2.
        cartoesSalvosAdapter.add(context.getString(R.string.dadoscartaodialog_adicionar_cartao_item_spinner))
        findViewById<Spinner>(R.id.saved_cards).adapter = cartoesSalvosAdapter
        findViewById<Spinner>(R.id.saved_cards).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            // Starts at -1 so the first selection callback is handled. After that, selecting the
            // same position again does nothing, so a repeat callback for the add-card entry does
            // not reopen the new-card dialog.
            private var actualSelected = -1

            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                Timber.i("ACTUAL SELECTED %s", actualSelected)
                if (pos != actualSelected) {
                    Timber.i("pos %s", pos)
                    actualSelected = pos
                    if (pos != cartoesSalvosAdapter.count - 1) {
                        val cartao = cartoes.getOrNull(pos)

                        salvarCartaoClienteDataClass.numeroCartao = cartao?.numero ?: ""
                        salvarCartaoClienteDataClass.nomePortadorCartao = cartao?.nomePortador ?: ""
                        salvarCartaoClienteDataClass.mesVencimento = cartao?.mesVenc ?: ""
                        salvarCartaoClienteDataClass.anoVencimento = cartao?.anoVenc ?: ""
                        // A card with a stored token is charged through its token, so the CVV
                        // field is disabled, and the finalize button treats a disabled field as a
                        // valid form.
                        findViewById<TextInputEditText>(R.id.cartao_cvv).isEnabled = cartao?.token == null
                    } else {
                        // The new-card dialog gets the plan list computed for this cart, and its
                        // outcome is read only when it is dismissed.
                        val dialog = DadosNovoCartaoDialog(
                            activity,
                            Parcelas.listaParcelaNovoCartao(carrinhoCompras)
                        )
                        dialog.show()
                        dialog.setOnDismissListener {
                            finalizando = false
                            // The order is saved here only when the new-card dialog asked to close
                            // and processOrder is set. Otherwise the user returns to this dialog
                            // to finalize.
                            if (dialog.dadosNovoCartao.dialogShouldBeDismissed && processOrder) {
                                // After a refused limit or card error, the order is removed and
                                // the payment cancelled in the background, while this dialog
                                // closes at once without waiting for that job.
                                if (dialog.limiteExcedido || dialog.erroCartao) {
                                    getScope().launch(
                                        Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                                            activity,
                                            { dialog.finalizar() },
                                            dialog.finalizar2()
                                        )
                                    ) {
                                        dialog.excluirPedidoCancelarPagamento()
                                    }.invokeOnCompletion {
                                        Timber.d("SALVANDO PEDIDO CANCELADO")
                                    }
                                    dismiss()
                                } else {
                                    salvarCartaoClienteDataClass =
                                        dialog.salvarCartaoClienteDataClass
                                    // Recomputes totalPedido and the installment labels for the
                                    // plan now held in DadosPagamento.
                                    calcularJuros()
                                    // Date and freight are stamped only on the first payment
                                    // attempt, so retries keep the original date.
                                    if (carrinhoCompras.pedido?.tentativas_pagamento == 0) {
                                        carrinhoCompras.pedido?.data_pedido =
                                            SimpleDateFormat("yyyyMMdd").format(Date())
                                        carrinhoCompras.pedido?.valor_frete = carrinhoCompras.frete
                                    }
                                    // Freight is added to valor_total each time this branch runs,
                                    // and a null total stays null.
                                    carrinhoCompras.pedido?.valor_total =
                                        carrinhoCompras.pedido?.valor_total?.plus(carrinhoCompras.frete)
                                    // The order's insert statement is executed before the items.
                                    // The item loop then raises valor_total for any quantity under
                                    // the product minimum.
                                    carrinhoCompras.pedido?.insert?.let {
                                        it.executeUpdateDelete()

                                        carrinhoCompras.itensPedido.forEach { item ->
                                            val itemById = ItemPedido.get(
                                                "id = ?",
                                                item.id!!.toInt()
                                            )
                                            // The minimum quantity comes from the stored row with
                                            // the same id, not from the cart item. The !! throws
                                            // if the item has no id.
                                            val quantidadeMinima =
                                                itemById?.quantidade_minima_produto
                                            if (quantidadeMinima != null) {
                                                if (item.quantidade < quantidadeMinima) {
                                                    // The shortfall is charged as if bought: minimum 10,
                                                    // quantity 6 and unit price 2.50 add (10 - 6) × 2.50
                                                    // = 10.0 to the total.
                                                    val delta =
                                                        (quantidadeMinima - item.quantidade) * item.preco_unitario_venda
                                                    carrinhoCompras.pedido?.valor_total =
                                                        carrinhoCompras.pedido?.valor_total?.plus(
                                                            delta
                                                        )
                                                    // A coupon on an item under the minimum gives back
                                                    // the discount recorded on the stored row and is
                                                    // then detached from the item.
                                                    item.cupom?.let { cupom ->
                                                        val valorDescontado =
                                                            itemById.valor_desconto
                                                        cupom.retirarValor(valorDescontado)
                                                    }
                                                    item.cupom = null
                                                }
                                            }

                                            // Each cart item is written, whether or not it was
                                            // adjusted.
                                            item.insert.let { insertItem ->
                                                insertItem.executeUpdateDelete()
                                            }
                                        }
                                        val pagtoSucesso = PagamentoSucessoDialog(activity)
                                        pagtoSucesso.show()


                                        // After the success dialog opens, the cart is cleared so
                                        // its values are not carried into a later order.
                                        carrinhoCompras.removeAllValues()
                                        finalizando = false
                                    }
                                }
                            } else {
                                // The finalize and cancel buttons are shown again so the user can
                                // pay from this dialog with the new card data.
                                findViewById<MaterialButton>(R.id.finalizar_btn).visibility = View.VISIBLE
                                findViewById<MaterialButton>(R.id.cancelarBtn).visibility = View.VISIBLE
                                if (dialog.dadosNovoCartao.dialogShouldBeDismissed) salvarCartaoClienteDataClass = dialog.salvarCartaoClienteDataClass
                                // Selects the installment whose description matches the plan
                                // chosen in the new-card dialog.
                                findViewById<Spinner>(R.id.parcela).setSelection(parcelasAdapter.getPosition(DadosPagamento.descricaoParcela))
                                finalizando = false
                            }
                        }
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
        // Taps are ignored while finalizando is set. A tokenized saved card, which disables the
        // CVV field, proceeds even when formIsValid is false.
        findViewById<MaterialButton>(R.id.finalizar_btn).setOnClickListener {
            if (!finalizando) {
                if (formIsValid || !findViewById<TextInputEditText>(R.id.cartao_cvv).isEnabled) {
                    finalizando = true
                    // calcularJuros must run before either request builder, because both send
                    // totalPedido.
                    calcularJuros()
                    // The request type depends on the stored card row for this number. A row with
                    // a token is charged by token, and anything else, including a new card with no
                    // row, goes through finalizar.
                    val cartao = Cartao.get("numero = ?", salvarCartaoClienteDataClass.numeroCartao)
                    if (cartao != null && cartao.token != null) {
                        finalizarTokenizado()
                    } else {
                        finalizar()
                    }
                } else {
                    findViewById<TextInputEditText>(R.id.cartao_cvv).error = context.getString(R.string.dadoscartaodialog_cvv_invalid)

                }
            }

        }
        findViewById<MaterialButton>(R.id.cancelarBtn).setOnClickListener {
            dismiss()
        }
        // Window attributes are set after setContentView so the dialog spans the screen width,
        // sizes its height to its content and stays centered.
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params

    }

    /**
     * Adds the selected plan's percentage to items plus freight: items 200.0, freight 20.0 and a 5
     * percent plan give 220.0 + 220.0 / 100 × 5 = 231.0, and three installments show 77.0 each.
     * The plan is looked up by DadosPagamento.descricaoParcela, so that value must name an
     * existing plan. The installment division is done in Double, so zero installments yields
     * Infinity rather than an exception.
     */
    fun calcularJuros() {
        totalPedido = valorItens + carrinhoCompras.pedido.valor_frete
        val parcelaSelecionada = Parcelas.get("descricao = ?", DadosPagamento.descricaoParcela)
        totalPedido += totalPedido / 100 * parcelaSelecionada.percentual
        findViewById<TextView>(R.id.total_pedido).text = context.getString(R.string.valor_monetario_simples, totalPedido)
        findViewById<TextView>(R.id.valor_parcela).text = context.getString(R.string.dadoscartaodialog_valor_parcela, DadosPagamento.quantidadeParcelas, totalPedido / DadosPagamento.quantidadeParcelas.toDouble())

    }

    /**
     * Checks only the length, 3 or 4 characters, and records the result in formIsValid as a side
     * effect. It returns null to clear the field error, or the invalid message to show it.
     */
    private fun validCVV(cvv: String): String? {
        return if (cvv.length in cvvLength) {
            formIsValid = true
            null
        } else {
            formIsValid = false
            context.getString(R.string.dadoscartaodialog_cvv_invalid)
        }
    }

    /**
     * Maps a MaxiPago response code to a user message. Both denial codes share the denied text,
     * and any unlisted code yields an empty string.
     */
    fun getMaxiPagoCompletionMessage(responseCode: Int): String {
        return if (responseCode == MaxiPagoTransactionStatusResponse.APPROVED.statusCode) {
            context.getString(R.string.maxipago_transacao_aprovada)
        } else if (responseCode == MaxiPagoTransactionStatusResponse.DENIED.statusCode) {
            context.getString(R.string.maxipago_erro_negado)
        } else if (responseCode == MaxiPagoTransactionStatusResponse.DENIED_FRAUD_OR_DUPLICATED.statusCode) {
            context.getString(R.string.maxipago_erro_negado)
        } else if (responseCode == MaxiPagoTransactionStatusResponse.ANALYSIS.statusCode) {
            context.getString(R.string.maxipago_erro_analise)
        } else if (responseCode == MaxiPagoTransactionStatusResponse.PARAM_ERROR.statusCode) {
            context.getString(R.string.maxipago_erro_parametros_incorretos)
        } else if (responseCode == MaxiPagoTransactionStatusResponse.INTERNAL_ERROR.statusCode) {
            context.getString(R.string.maxipago_erro_interno)
        } else {
            ""
        }
    }

    private fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBar).apply {
            visibility = View.VISIBLE
        }
    }

    fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBar).apply {
            visibility = View.GONE
        }
    }

    /**
     * Builds a full-card authorization from the card number and expiry held in
     * salvarCartaoClienteDataClass, the typed CVV and the installment count from DadosPagamento,
     * and posts it as XML to the client's MaxiPago host. The request runs on the IO dispatcher,
     * and the result is handled once the job completes.
     */
    private fun finalizar() {
        showProgressBar()
        val requester = MaxiPagoNetworkRequester()
        val autorizacao = AutorizacaoDataClass(cliente.merchantIdMaxiPago, cliente.merchantKeyMaxiPago)
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "text/xml"
        autorizacao.numOrcamento = carrinhoCompras.pedido.num_orcamento
        autorizacao.totalPedido = totalPedido.round2d()
        autorizacao.frete = carrinhoCompras.pedido.valor_frete
        autorizacao.tipoParcelamento = parceladoNaOperadora
        autorizacao.processador = CardProcessors.EDOTNET.processorId
        autorizacao.numCartao = salvarCartaoClienteDataClass.numeroCartao
        autorizacao.parcelas = DadosPagamento.quantidadeParcelas
        autorizacao.itensCarrinho = carrinhoCompras.itensPedido
        autorizacao.enderecoEntrega = enderecoEntrega
        autorizacao.cliente = cliente
        autorizacao.mesVencimento = salvarCartaoClienteDataClass.mesVencimento
        autorizacao.anoVencimento = salvarCartaoClienteDataClass.anoVencimento
        autorizacao.cvv = findViewById<TextInputEditText>(R.id.cartao_cvv).text.toString()
        autorizacao.moeda = CurrencyCodes.BRL.currencyCode
        requester.host = cliente.hostMaxiPago
        requester.endpoint = ""
        requester.httpMethod = "POST"
        requester.params = autorizacao.getAsXMLString()
        requester.headers = headers
        // The JSON result is kept in a shared holder so the coroutine can fill it and the
        // completion callback can read the same object. It starts empty, so a job that never sets
        // it leaves an empty array.
        val response: Ref.ObjectRef<JSONArray> =
            Ref.ObjectRef()
        response.element =
            JSONArray()
        // The exception handler is given a lambda that calls finalizar again, along with an empty
        // one.
        getScope().launch(
            Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                activity,
                { finalizar() },
                { }
            )
        ) {
            finalizarAction(response, requester)
        }.invokeOnCompletion { DadosCartaoDialogFinalizarResposta(this, response).invoke(it) }
    }



    /**
     * Rounds to cents with banker's rounding on the exact binary value of the Double: 10.125
     * becomes 10.12, while 10.375 becomes 10.38.
     */
    private fun Double.round2d(): Double {
        return BigDecimal(this).setScale(2, BigDecimal.ROUND_HALF_EVEN).toDouble()
    }

    /**
     * Charges a saved card by its token instead of its number and expiry, and identifies the buyer
     * by the logged user's maxiPagoId. Unlike finalizar, it sends the order's codigo as the budget
     * number and takes the installment count from the spinner position.
     */
    private fun finalizarTokenizado() {
        showProgressBar()
        val requester = MaxiPagoNetworkRequester()
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "text/xml"
        requester.headers = headers
        val autorizacao = AutorizacaoTokenizadaDataClass(
            cliente.merchantIdMaxiPago,
            cliente.merchantKeyMaxiPago
        )
        autorizacao.totalPedido = totalPedido.round2d()
        autorizacao.frete = carrinhoCompras.pedido.valor_frete
        // Assumes a stored card exists for this number, which the finalize button checked before
        // calling.
        autorizacao.token = Cartao.get(
            "numero = ?",
            salvarCartaoClienteDataClass.numeroCartao
        ).token
        autorizacao.codigoCliente = (activity as MainActivityMenu).loggedUser.maxiPagoId
        autorizacao.moeda = CurrencyCodes.BRL.currencyCode
        autorizacao.numOrcamento = carrinhoCompras.pedido.codigo
        autorizacao.cliente = cliente
        autorizacao.itensCarrinho = carrinhoCompras.itensPedido
        autorizacao.enderecoEntrega = enderecoEntrega
        autorizacao.processador = CardProcessors.EDOTNET.processorId
        autorizacao.cvv = findViewById<TextInputEditText>(R.id.cartao_cvv).text.toString()
        // Spinner positions are zero-based, so the first plan sends 1 installment and the third
        // sends 3.
        autorizacao.parcelas = findViewById<Spinner>(R.id.parcela).selectedItemPosition + 1
        requester.host = cliente.hostMaxiPago
        requester.endpoint = ""
        requester.httpMethod = "POST"
        requester.params = autorizacao.getAsXMLString()
        val response: Ref.ObjectRef<JSONArray> =
            Ref.ObjectRef()
        response.element = JSONArray()
        getScope().launch(
            Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                activity,
                { finalizarTokenizado() },
                { }
            )
        ) {
            finalizarTokenizadoAction(response, requester)
        }.invokeOnCompletion {
            // Results are handled on the UI thread because they change views and open dialogs.
            activity.runOnUiThread {
            hideProgressBar()

            when {
                // An empty result clears finalizando so the user can try again. This is the only
                // branch here that clears it.
                response.element.length() == 0 -> {
                    finalizando = false
                }
                // On approval, the authorization code and reference number from the first result
                // object are stored on the order before the follow-up handler runs.
                response.element.getJSONObject(0).get("rc") as Int == MaxiPagoTransactionStatusResponse.APPROVED.statusCode -> {

                    carrinhoCompras.pedido?.codigo_autorizacao =
                        response.element.getJSONObject(0).get("authCode") as String
                    carrinhoCompras.pedido?.nsu =
                        response.element.getJSONObject(0).get("refNum") as String
                    DadosCartaoDialogFinalizarTokenizadoResposta(this@DadosCartaoDialog, autorizacao, response).invoke(it)

                }
                // Each non-approved code shows the same message. On confirmation it opens
                // PlanosNegadoPagamentoDialog with this request and its response, and this dialog
                // closes only if that one reports pagamentoFinalizado. Errors raised while
                // building or showing the alert are swallowed, and codes matching no branch leave
                // the dialog unchanged.
                response.element.getJSONObject(0).get("rc") as Int == MaxiPagoTransactionStatusResponse.DENIED.statusCode -> {
                    try {
                        AlertDialog.Builder(context)
                            .setMessage(R.string.erro_pagto_negado_dialog)
                            .setPositiveButton(R.string.pedidoformfragment_sim) { _, _ ->
                                val dialog =
                                    PlanosNegadoPagamentoDialog(
                                        activity, Pair(
                                            autorizacao,
                                            response
                                        )
                                    )
                                dialog.show()
                                dialog.setOnDismissListener {
                                    if (dialog.pagamentoFinalizado)
                                        dismiss()
                                }
                            }
                            .setNegativeButton(R.string.planompagamentodialogdialog_voltar, null)
                            .create().show()
                    } catch (e: Exception) {

                    }
                }
                // Same handling as the denied case, for fraud or duplicate denials.
                response.element.getJSONObject(0).get("rc") as Int == MaxiPagoTransactionStatusResponse.DENIED_FRAUD_OR_DUPLICATED.statusCode -> {
                    try {
                        AlertDialog.Builder(context)
                            .setMessage(R.string.erro_pagto_negado_dialog)
                            .setPositiveButton(R.string.pedidoformfragment_sim) { _, _ ->
                                val dialog =
                                    PlanosNegadoPagamentoDialog(
                                        activity, Pair(
                                            autorizacao,
                                            response
                                        )
                                    )
                                dialog.show()
                                dialog.setOnDismissListener {
                                    if (dialog.pagamentoFinalizado)
                                        dismiss()
                                }
                            }
                            .setNegativeButton(R.string.planompagamentodialogdialog_voltar, null)
                            .create().show()

                    } catch (e: Exception) {

                    }
                }
                // Same handling for a transaction held for analysis.
                response.element.getJSONObject(0).get("rc") as Int == MaxiPagoTransactionStatusResponse.ANALYSIS.statusCode -> {
                    try {
                        AlertDialog.Builder(context)
                            .setMessage(R.string.erro_pagto_negado_dialog)
                            .setPositiveButton(R.string.pedidoformfragment_sim) { _, _ ->
                                val dialog =
                                    PlanosNegadoPagamentoDialog(
                                        activity, Pair(
                                            autorizacao,
                                            response
                                        )
                                    )
                                dialog.show()
                                dialog.setOnDismissListener {
                                    if (dialog.pagamentoFinalizado)
                                        dismiss()
                                }
                            }
                            .setNegativeButton(R.string.planompagamentodialogdialog_voltar, null)
                            .create().show()
                    } catch (e: Exception) {

                    }
                }
                // Same handling for a parameter error.
                response.element.getJSONObject(0).get("rc") as Int == MaxiPagoTransactionStatusResponse.PARAM_ERROR.statusCode -> {
                    try {
                        AlertDialog.Builder(context)
                            .setMessage(R.string.erro_pagto_negado_dialog)
                            .setPositiveButton(R.string.pedidoformfragment_sim) { _, _ ->
                                val dialog =
                                    PlanosNegadoPagamentoDialog(
                                        activity, Pair(
                                            autorizacao,
                                            response
                                        )
                                    )
                                dialog.show()
                                dialog.setOnDismissListener {
                                    if (dialog.pagamentoFinalizado)
                                        dismiss()
                                }
                            }
                            .setNegativeButton(R.string.planompagamentodialogdialog_voltar, null)
                            .create().show()
                    } catch (e: Exception) {

                    }
                }
                // Same handling for an internal processor error.
                response.element.getJSONObject(0).get("rc") as Int == MaxiPagoTransactionStatusResponse.INTERNAL_ERROR.statusCode -> {
                    try {
                        AlertDialog.Builder(context)
                            .setMessage(R.string.erro_pagto_negado_dialog)
                            .setPositiveButton(R.string.pedidoformfragment_sim) { _, _ ->
                                val dialog =
                                    PlanosNegadoPagamentoDialog(
                                        activity, Pair(
                                            autorizacao,
                                            response
                                        )
                                    )
                                dialog.show()
                                dialog.setOnDismissListener {
                                    if (dialog.pagamentoFinalizado)
                                        dismiss()
                                }
                            }
                            .setNegativeButton(R.string.planompagamentodialogdialog_voltar, null)
                            .create().show()
                    } catch (e: Exception) {

                    }
                }
            }
            }
        }
    }

    /**
     * Every coroutine here uses the activity's lifecycle scope, so it is cancelled when the
     * activity is destroyed. The cast requires the dialog's activity to be a MainActivityMenu.
     */
    private fun getScope(): LifecycleCoroutineScope {
        return (activity as MainActivityMenu).lifecycleScope
    }

}
