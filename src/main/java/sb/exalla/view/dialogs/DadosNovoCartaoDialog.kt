package sb.exalla.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import java.util.Calendar
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.DateHelper
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.dataClasses.SalvarCartaoClienteDataClass
import sb.exalla.model.Cliente
import sb.exalla.model.Parcelas
import sb.exalla.utils.CardValidator
import sb.exalla.utils.DadosPagamento

/**
 * Os dados de um cartão novo para pagar o pedido (número, portador, vencimento) e o plano de parcelamento
 * ([listaParcelas]). Confirmados, ficam em [salvarCartaoClienteDataClass] e [dadosNovoCartao] diz que o diálogo foi
 * concluído; o pagamento é feito por quem o abriu (DadosCartaoDialog, com o CVV informado lá).
 */
class DadosNovoCartaoDialog(
    val activity: Activity,
    private val listaParcelas: List<Parcelas>
) : Dialog(activity, R.style.MaterialDialog) {

    /** Situação do diálogo do novo cartão. */
    class DadosNovoCartao {
        /** Os dados do cartão foram confirmados. */
        var dialogShouldBeDismissed = false
    }

    val dadosNovoCartao = DadosNovoCartao()
    /** A operadora recusou o cartão por limite (o diálogo não fala com a operadora: fica falso). */
    var limiteExcedido = false
    /** A operadora recusou o cartão (o diálogo não fala com a operadora: fica falso). */
    var erroCartao = false

    private val carrinhoCompras = SBApplication.getIocContainer().get("carrinhoCompras") as CarrinhoCompras
    private val cliente = (SBApplication.getIocContainer().get("authHandler") as ExallaAuthHandler).loggedUser?.session?.get("cliente") as Cliente
    val salvarCartaoClienteDataClass = SalvarCartaoClienteDataClass(cliente.merchantIdMaxiPago, cliente.merchantKeyMaxiPago)

    private val cardValidator = CardValidator()
    private lateinit var mesesAdapter: ArrayAdapter<String>
    private lateinit var anosAdapter: ArrayAdapter<String>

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

        findViewById<View>(R.id.finalizar_btn).setOnClickListener { finalizar() }
        findViewById<View>(R.id.cancelarBtn).setOnClickListener { dismiss() }
    }

    private fun formIsValid(): Boolean {
        val vencimento = anosAdapter.getItem(findViewById<Spinner>(R.id.cartao_ano_venc).selectedItemPosition) +
                mesesAdapter.getItem(findViewById<Spinner>(R.id.cartao_mes_venc).selectedItemPosition)
        val hoje = DateFormat.format("yyyyMM", Calendar.getInstance().time).toString()
        return cardValidator.check(findViewById<TextInputEditText>(R.id.num_cartao_input).text.toString()) &&
                findViewById<Spinner>(R.id.parcela).selectedItemPosition != -1 &&
                vencimento.toInt() >= hoje.toInt()
    }

    /** Confirma os dados do cartão e o parcelamento escolhido; dados inválidos são recusados com um aviso. */
    fun finalizar() {
        if (!formIsValid()) {
            Toast.makeText(activity, R.string.novo_cartao_dados_erro, Toast.LENGTH_SHORT).show()
            return
        }
        salvarCartaoClienteDataClass.numeroCartao = findViewById<TextInputEditText>(R.id.num_cartao_input).text.toString()
        salvarCartaoClienteDataClass.nomePortadorCartao = findViewById<TextInputEditText>(R.id.nome_cartao).text.toString()
        salvarCartaoClienteDataClass.mesVencimento = mesesAdapter.getItem(findViewById<Spinner>(R.id.cartao_mes_venc).selectedItemPosition)!!
        salvarCartaoClienteDataClass.anoVencimento = anosAdapter.getItem(findViewById<Spinner>(R.id.cartao_ano_venc).selectedItemPosition)!!
        val parcela = listaParcelas[findViewById<Spinner>(R.id.parcela).selectedItemPosition]
        DadosPagamento.descricaoParcela = parcela.descricao
        DadosPagamento.quantidadeParcelas = parcela.numeroParcelas
        carrinhoCompras.pedido.setParcela(parcela.descricao)
        dadosNovoCartao.dialogShouldBeDismissed = true
        dismiss()
    }

    /** Ação de desistência de uma nova tentativa: nada a desfazer. */
    fun finalizar2(): () -> Unit = { }

    /** Pagamento recusado: cancela o pedido em aberto. */
    fun excluirPedidoCancelarPagamento() {
        carrinhoCompras.cancelarPedido()
    }
}
