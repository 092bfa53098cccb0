/*
 * Shows a form with a single combo list for choosing the payment condition of the shopping cart's
 * order. setCarrinhoCompras must run before onInit, which registers the cart's pedido under the
 * bind key "pedido".
 */
package sb.exalla.view.pedido

import android.os.Bundle
import sb.core.foundation.SBApplication
import sb.core.view.BaseFormFragment
import sb.core.view.ComboView
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras

class DialogAlterarCondicaoPgt : BaseFormFragment() {
    private lateinit var condicaoPgtoComboView: ComboView

    private var carrinhoCompras: CarrinhoCompras? = null

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    override fun onInit(savedInstanceState: Bundle) {
        SBApplication.injectDependencies(this)
        bindManager.put("pedido", carrinhoCompras!!.pedido)
    }

    override fun onCreateForm() {
        newSection(R.color.colorContrast)
        addSimpleTable(2)
        addPlainLabel(html("%s0%:", R.string.txt_pedido_geral_condicaopgto))
        // The binding path starts with the "pedido" key put in onInit, so the chosen entry is
        // bound to that order's CondicaoPagamento_codigo field; the entries come from the cart's
        // condicoesPagamento.
        condicaoPgtoComboView = addComboList("pedido.CondicaoPagamento_codigo", wrapList(carrinhoCompras!!.condicoesPagamento, "codigo", "descricao"))
    }

    override fun onReady() {}
}
