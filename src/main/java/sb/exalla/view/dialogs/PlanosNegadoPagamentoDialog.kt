/*
 * Retries a declined saved-card payment under another installment plan. onCreate totals the items
 * plus freight from the stored authorization and lists the plans allowed for that total.
 * tentarNovamente rewrites the authorization's installments and total, posts it as XML on an IO
 * coroutine, and handles the reply on the UI thread. The reply overwrites the shared reference
 * given with the authorization. The order's auth code and NSU are set only on approval.
 */
package sb.exalla.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import java.math.BigDecimal
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.dataClasses.AutorizacaoTokenizadaDataClass
import sb.exalla.enums.MaxiPagoTransactionStatusResponse
import sb.exalla.model.Cliente
import sb.exalla.model.Parcelas
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.DadosPagamento
import sb.exalla.utils.MaxiPagoNetworkRequester

/**
 * Pagamento com cartão salvo negado: deixa escolher outro plano de parcelamento e repete a autorização
 * tokenizada ([pagamentoNegado]: a autorização enviada e a resposta dela, que recebe a nova resposta).
 * [pagamentoFinalizado] fica true quando a nova tentativa é aprovada.
 */
class PlanosNegadoPagamentoDialog(
    val activity: Activity,
    private val pagamentoNegado: Pair<AutorizacaoTokenizadaDataClass, Ref.ObjectRef<JSONArray>>
) : Dialog(activity, R.style.MaterialDialog) {

    /**
     * The opener reads this after dismissal. It is true only after an approved retry, and stays
     * false when the user leaves with Voltar.
     */
    var pagamentoFinalizado = false

    private val carrinhoCompras = SBApplication.getIocContainer().get("carrinhoCompras") as CarrinhoCompras
    /**
     * Requires a logged user whose session holds a cliente, because the cast to a non-null Cliente
     * throws otherwise. Its hostMaxiPago receives the retry.
     */
    private val cliente = (SBApplication.getIocContainer().get("authHandler") as ExallaAuthHandler).loggedUser?.session?.get("cliente") as Cliente
    private val listaParcelas = arrayListOf<Parcelas>()
    private var valorSemJuros = 0.0
    /**
     * Stays true while a request is in flight, so repeated taps send nothing more.
     */
    private var enviando = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.planos_negado_pagamento_dialog_layout)
        // Back and outside touches don't close the dialog, so Voltar is the only way out.
        setCancelable(false)

        val autorizacao = pagamentoNegado.first
        // This is the base amount without interest. For example, items 2 × 30.0 and 1 × 40.0 plus
        // freight 10.0 give 110.0.
        valorSemJuros = autorizacao.itensCarrinho.sumByDouble { it.preco_unitario_venda * it.quantidade } + autorizacao.frete

        // Only plans whose valorMinimo is at most the base are offered, sorted by installment
        // count. Spinner positions index this list.
        listaParcelas.addAll(Parcelas.list("valorMinimo <= ?", arrayOf(valorSemJuros)).sortedBy { it.numeroParcelas })
        findViewById<Spinner>(R.id.parcela).adapter =
            ArrayAdapter(context, android.R.layout.simple_list_item_1, listaParcelas.map { it.descricao })

        findViewById<View>(R.id.tentar_novamente_btn).setOnClickListener { tentarNovamente() }
        findViewById<View>(R.id.voltar_btn).setOnClickListener { dismiss() }
    }

    private fun tentarNovamente() {
        val posicao = findViewById<Spinner>(R.id.parcela).selectedItemPosition
        if (enviando || posicao == -1) return
        enviando = true
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        val parcela = listaParcelas[posicao]
        val autorizacao = pagamentoNegado.first
        val response = pagamentoNegado.second
        autorizacao.parcelas = parcela.numeroParcelas
        // The total is the base plus the plan's percentual of it, rounded half-even to cents. For
        // example, 110.0 with 2.5 gives 110.0 + 2.75 = 112.75.
        autorizacao.totalPedido = BigDecimal(valorSemJuros + valorSemJuros / 100 * parcela.percentual)
            .setScale(2, BigDecimal.ROUND_HALF_EVEN).toDouble()

        val requester = MaxiPagoNetworkRequester()
        requester.headers = hashMapOf("Content-Type" to "text/xml")
        requester.host = cliente.hostMaxiPago
        requester.endpoint = ""
        requester.httpMethod = "POST"
        requester.params = autorizacao.getAsXMLString()

        (activity as FragmentActivity).lifecycleScope.launch(
            Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(activity, { tentarNovamente() }, { })
        ) {
            // Replaces the declined response held by the caller with the new reply.
            response.element = JSONArray(requester.requestMaxiPago())
        }.invokeOnCompletion { cause ->
            activity.runOnUiThread {
                // Completion may run off the main thread, so these changes are posted to the UI
                // thread. The flag and progress bar reset even when the request failed.
                enviando = false
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (cause == null) {
                    val resposta = response.element.getJSONObject(0)
                    val rc = resposta.getInt("rc")
                    if (rc == MaxiPagoTransactionStatusResponse.APPROVED.statusCode) {
                        // On approval, the order and DadosPagamento receive the authorization
                        // code, reference number and chosen plan before the dialog closes.
                        carrinhoCompras.pedido.codigo_autorizacao = resposta.getString("authCode")
                        carrinhoCompras.pedido.nsu = resposta.getString("refNum")
                        DadosPagamento.descricaoParcela = parcela.descricao
                        DadosPagamento.quantidadeParcelas = parcela.numeroParcelas
                        carrinhoCompras.pedido.setParcela(parcela.descricao)
                        pagamentoFinalizado = true
                        dismiss()
                    } else {
                        // Any other rc shows its message and keeps the dialog open so another plan
                        // can be tried.
                        AlertDialog.Builder(context)
                            .setMessage(mensagemMaxiPago(rc))
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show()
                    }
                }
            }
        }
    }

    /**
     * Codes not listed here get the generic declined message.
     */
    private fun mensagemMaxiPago(rc: Int): String = context.getString(
        when (rc) {
            MaxiPagoTransactionStatusResponse.ANALYSIS.statusCode -> R.string.maxipago_erro_analise
            MaxiPagoTransactionStatusResponse.PARAM_ERROR.statusCode -> R.string.maxipago_erro_parametros_incorretos
            MaxiPagoTransactionStatusResponse.INTERNAL_ERROR.statusCode -> R.string.maxipago_erro_interno
            else -> R.string.maxipago_erro_negado
        }
    )
}
