package sb.exalla.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import java.math.BigDecimal
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.DateHelper
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.dataClasses.AutorizacaoDataClass
import sb.exalla.dataClasses.SalvarCartaoClienteDataClass
import sb.exalla.enums.CardProcessors
import sb.exalla.enums.CurrencyCodes
import sb.exalla.enums.MaxiPagoTransactionStatusResponse
import sb.exalla.model.Cliente
import sb.exalla.model.EnderecoEntrega
import sb.exalla.model.Parcelas
import sb.exalla.utils.CardValidator
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.DadosPagamento
import sb.exalla.utils.MaxiPagoNetworkRequester

/**
 * Pagamento do pedido com um cartão novo: dados do cartão, plano de parcelamento ([listaParcelas]) e a autorização
 * na MaxiPago. Ao fechar, [dadosNovoCartao] diz se houve resposta definitiva da operadora; [limiteExcedido] e
 * [erroCartao] dizem se ela recusou o cartão (quem abriu então cancela o pedido com [excluirPedidoCancelarPagamento]).
 */
class DadosNovoCartaoDialog(
    val activity: Activity,
    private val listaParcelas: List<Parcelas>
) : Dialog(activity, R.style.MaterialDialog) {

    /** Situação do pagamento com o novo cartão. */
    class DadosNovoCartao {
        /** A operadora respondeu (aprovado ou recusado): o pedido segue o resultado. */
        var dialogShouldBeDismissed = false
    }

    val dadosNovoCartao = DadosNovoCartao()
    var limiteExcedido = false
    var erroCartao = false

    private val carrinhoCompras = SBApplication.getIocContainer().get("carrinhoCompras") as CarrinhoCompras
    private val cliente = (SBApplication.getIocContainer().get("authHandler") as ExallaAuthHandler).loggedUser?.session?.get("cliente") as Cliente
    val salvarCartaoClienteDataClass = SalvarCartaoClienteDataClass(cliente.merchantIdMaxiPago, cliente.merchantKeyMaxiPago)

    private val cardValidator = CardValidator()
    private lateinit var mesesAdapter: ArrayAdapter<String>
    private lateinit var anosAdapter: ArrayAdapter<String>
    private var finalizando = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dados_novo_cartao_dialog_layout)
        setCancelable(false)

        mesesAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1)
        for (i in 1..12) mesesAdapter.add(if (i < 10) "0$i" else i.toString())
        anosAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1)
        val anoAtual = DateHelper().currentYear.toInt()
        for (ano in anoAtual..(anoAtual + 20)) anosAdapter.add(ano.toString())
        findViewById<Spinner>(R.id.cartao_mes_venc).adapter = mesesAdapter
        findViewById<Spinner>(R.id.cartao_ano_venc).adapter = anosAdapter

        val descricoes = listaParcelas.map { it.descricao }
        findViewById<Spinner>(R.id.parcela).adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, descricoes)
        if (descricoes.indexOf(DadosPagamento.descricaoParcela) != -1) {
            findViewById<Spinner>(R.id.parcela).setSelection(descricoes.indexOf(DadosPagamento.descricaoParcela))
        }

        findViewById<View>(R.id.finalizar_btn).setOnClickListener {
            if (!finalizando) {
                if (formIsValid()) {
                    salvarCartaoClienteDataClass.numeroCartao = findViewById<TextInputEditText>(R.id.num_cartao_input).text.toString()
                    salvarCartaoClienteDataClass.nomePortadorCartao = findViewById<TextInputEditText>(R.id.nome_cartao).text.toString()
                    salvarCartaoClienteDataClass.mesVencimento = mesesAdapter.getItem(findViewById<Spinner>(R.id.cartao_mes_venc).selectedItemPosition)!!
                    salvarCartaoClienteDataClass.anoVencimento = anosAdapter.getItem(findViewById<Spinner>(R.id.cartao_ano_venc).selectedItemPosition)!!
                    finalizar()
                } else {
                    Toast.makeText(activity, R.string.novo_cartao_dados_erro, Toast.LENGTH_SHORT).show()
                }
            }
        }
        findViewById<View>(R.id.cancelarBtn).setOnClickListener { dismiss() }
    }

    private fun formIsValid(): Boolean {
        val vencimento = anosAdapter.getItem(findViewById<Spinner>(R.id.cartao_ano_venc).selectedItemPosition) +
                mesesAdapter.getItem(findViewById<Spinner>(R.id.cartao_mes_venc).selectedItemPosition)
        val hoje = DateFormat.format("yyyyMM", Calendar.getInstance().time).toString()
        return cardValidator.check(findViewById<TextInputEditText>(R.id.num_cartao_input).text.toString()) &&
                findViewById<TextInputEditText>(R.id.cartao_cvv).text.toString().length in DadosCartaoDialog.cvvLength &&
                findViewById<Spinner>(R.id.parcela).selectedItemPosition != -1 &&
                vencimento.toInt() > hoje.toInt()
    }

    /** Envia a autorização do pagamento com o cartão informado e trata a resposta da operadora. */
    fun finalizar() {
        finalizando = true
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        val parcela = listaParcelas[findViewById<Spinner>(R.id.parcela).selectedItemPosition]
        DadosPagamento.descricaoParcela = parcela.descricao
        DadosPagamento.quantidadeParcelas = parcela.numeroParcelas
        carrinhoCompras.pedido.setParcela(parcela.descricao)

        val valorItens = carrinhoCompras.itensPedido.sumByDouble { it.preco_unitario_venda * it.quantidade }
        val totalSemJuros = valorItens + carrinhoCompras.frete

        val autorizacao = AutorizacaoDataClass(cliente.merchantIdMaxiPago, cliente.merchantKeyMaxiPago)
        autorizacao.numOrcamento = carrinhoCompras.pedido.num_orcamento ?: ""
        autorizacao.totalPedido = BigDecimal(totalSemJuros + totalSemJuros / 100 * parcela.percentual)
            .setScale(2, BigDecimal.ROUND_HALF_EVEN).toDouble()
        autorizacao.frete = carrinhoCompras.pedido.valor_frete
        autorizacao.tipoParcelamento = DadosCartaoDialog.parceladoNaOperadora
        autorizacao.processador = CardProcessors.EDOTNET.processorId
        autorizacao.numCartao = salvarCartaoClienteDataClass.numeroCartao
        autorizacao.parcelas = parcela.numeroParcelas
        autorizacao.itensCarrinho = carrinhoCompras.itensPedido
        autorizacao.enderecoEntrega = EnderecoEntrega.get("codigo = ?", DadosPagamento.codigoEndereco)
        autorizacao.cliente = cliente
        autorizacao.nome = salvarCartaoClienteDataClass.nomePortadorCartao
        autorizacao.mesVencimento = salvarCartaoClienteDataClass.mesVencimento
        autorizacao.anoVencimento = salvarCartaoClienteDataClass.anoVencimento
        autorizacao.cvv = findViewById<TextInputEditText>(R.id.cartao_cvv).text.toString()
        autorizacao.moeda = CurrencyCodes.BRL.currencyCode

        val requester = MaxiPagoNetworkRequester()
        requester.headers = hashMapOf("Content-Type" to "text/xml")
        requester.host = cliente.hostMaxiPago
        requester.endpoint = ""
        requester.httpMethod = "POST"
        requester.params = autorizacao.getAsXMLString()

        var response = JSONArray()
        (activity as FragmentActivity).lifecycleScope.launch(
            Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(activity, { finalizar() }, finalizar2())
        ) {
            response = JSONArray(requester.requestMaxiPago())
        }.invokeOnCompletion { cause ->
            if (cause == null) activity.runOnUiThread { tratarResposta(response) }
        }
    }

    /** Ação após uma falha da requisição: libera o formulário para nova tentativa. */
    fun finalizar2(): () -> Unit = {
        finalizando = false
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    private fun tratarResposta(response: JSONArray) {
        finalizar2()()
        val resposta = response.getJSONObject(0)
        val rc = resposta.getInt("rc")
        when (rc) {
            MaxiPagoTransactionStatusResponse.APPROVED.statusCode, MaxiPagoTransactionStatusResponse.ANALYSIS.statusCode -> {
                carrinhoCompras.pedido.codigo_autorizacao = resposta.optString("authCode")
                carrinhoCompras.pedido.nsu = resposta.optString("refNum")
                dadosNovoCartao.dialogShouldBeDismissed = true
                dismiss()
            }
            MaxiPagoTransactionStatusResponse.DENIED.statusCode -> {
                limiteExcedido = true
                avisarRecusaEFechar(R.string.maxipago_erro_negado)
            }
            MaxiPagoTransactionStatusResponse.DENIED_FRAUD_OR_DUPLICATED.statusCode -> {
                erroCartao = true
                avisarRecusaEFechar(R.string.maxipago_erro_negado)
            }
            MaxiPagoTransactionStatusResponse.PARAM_ERROR.statusCode -> {
                erroCartao = true
                avisarRecusaEFechar(R.string.maxipago_erro_parametros_incorretos)
            }
            else -> AlertDialog.Builder(context)
                .setMessage(R.string.maxipago_erro_interno)
                .setPositiveButton(android.R.string.ok, null)
                .create().show()
        }
    }

    private fun avisarRecusaEFechar(mensagem: Int) {
        AlertDialog.Builder(context)
            .setMessage(mensagem)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                dadosNovoCartao.dialogShouldBeDismissed = true
                dismiss()
            }
            .create().show()
    }

    /** Pagamento recusado: cancela o pedido em aberto. */
    fun excluirPedidoCancelarPagamento() {
        carrinhoCompras.cancelarPedido()
    }
}
