package sb.exalla.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.AlterarCondicaoPagamentoWeb
import sb.exalla.enums.OrderTabNames
import sb.exalla.model.CondicaoPagamento

/**
 * Escolha da condição de pagamento do pedido.
 * Sem [orderTabName] quem abriu o dialog aplica a condição escolhida ([condicaoPagamentoCodigo]) ao fechar;
 * aberto de uma aba do pedido ([orderTabName]) o próprio dialog a aplica ao pedido e a envia ao servidor.
 */
class InformacoesPagamentoDialog(
    context: Context,
    private val carrinhoCompras: CarrinhoCompras,
    private val orderTabName: OrderTabNames? = null
) : Dialog(context) {

    var condicaoPagamentoCodigo: String? = carrinhoCompras.pedido.condicaoPagamento_codigo
    private var cancelado = true

    fun cancelled(): Boolean = cancelado

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alterar_condicao_pagamento)

        val condicoes = CondicaoPagamento.list()
        val spinner = findViewById<Spinner>(R.id.spn_cond_pagamento)
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, condicoes.map { it.descricao })
        val atual = condicoes.indexOfFirst { it.codigo == carrinhoCompras.pedido.condicaoPagamento_codigo }
        if (atual != -1) spinner.setSelection(atual)

        findViewById<View>(R.id.btn_salvar).setOnClickListener {
            cancelado = false
            if (spinner.selectedItemPosition != -1) {
                condicaoPagamentoCodigo = condicoes[spinner.selectedItemPosition].codigo
            }
            if (orderTabName != null) aplicarCondicaoPagamento()
            dismiss()
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            cancelado = true
            dismiss()
        }
    }

    private fun aplicarCondicaoPagamento() {
        val pedido = carrinhoCompras.pedido
        if (condicaoPagamentoCodigo == pedido.condicaoPagamento_codigo) return

        pedido.desativarPropagacaoMudancas()
        pedido.condicaoPagamento_codigo = condicaoPagamentoCodigo
        // com itens no pedido o servidor recalcula o pedido com a nova condição
        if (pedido.itensPedido.size > 0) AlterarCondicaoPagamentoWeb().enviarCondicaoPagamentoWeb()
        pedido.ativarPropagacaoMudancas()
    }
}
