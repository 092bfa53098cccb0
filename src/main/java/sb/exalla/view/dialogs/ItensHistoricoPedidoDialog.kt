/*
 * Full-screen dialog fragment that lists the items of a saved order. It reads the order from the
 * "pedidoCadastrado" argument. It then loads that order's items by codigo_pedido into a recycler
 * list and fills the freight, delivery-schedule and payment-condition texts from the order. The OK
 * button closes it.
 */
package sb.exalla.view.dialogs

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R
import sb.exalla.model.Item_pedido_cadastrado
import sb.exalla.model.Pedido_cadastrado
import sb.exalla.view.adapters.ItemPedidoHistoricoRecyclerAdapter

class ItensHistoricoPedidoDialog : DialogFragment() {

    /**
     * Set in onViewCreated from the arguments; reading it before then throws.
     */
    private lateinit var pedidoCadastrado: Pedido_cadastrado

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The fragment attaches the view itself, so it is not attached to the container here.
        return inflater.inflate(R.layout.itens_historico_pedido_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(context?.getString(R.string.itens_pedido_title))
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)

        // The caller must supply a serializable Pedido_cadastrado under this key; missing
        // arguments throw on !! and a different type throws ClassCastException.
        this.pedidoCadastrado =  arguments!!.getSerializable("pedidoCadastrado") as Pedido_cadastrado

        val adapter =
            ItemPedidoHistoricoRecyclerAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.lista_itens).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.lista_itens).layoutManager =
            LinearLayoutManager(context)

        // Selects items whose Pedido_cadastrado_Codigo matches the order code; a null result
        // throws on the !! below.
        val lista = Item_pedido_cadastrado.list("Pedido_cadastrado_Codigo = ?", arrayOf(this.pedidoCadastrado.codigo_pedido))
        adapter.addAll(lista!!)
        requireView().findViewById<Button>(R.id.ok_btn).setOnClickListener {
            dismiss()
        }

        // Each text is a string resource filled with one value from the order.
        requireView().findViewById<TextView>(R.id.valor_frete).text = getString(R.string.itenshistoricopedidodialog_valor_frete, this.pedidoCadastrado.valorFrete)
        requireView().findViewById<TextView>(R.id.agendamento_entrega).text = getString(R.string.itenshistoricopedidodialog_data_agendamento, pedidoCadastrado.agendamentoEntrega)
        requireView().findViewById<TextView>(R.id.descricao_condicao_pagamento).text = getString(R.string.itenshistoricopedidodialog_descricao_condicao_pagamento, pedidoCadastrado.descricao_condicao_pagamento)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, before the dialog is built, so the full-screen style takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }
}
