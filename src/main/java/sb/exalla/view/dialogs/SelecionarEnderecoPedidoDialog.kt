/*
 * A dialog listing the addresses from EnderecoEntrega.list() in a vertical RecyclerView. Each tap
 * stores the address code in DadosPagamento and records the tapped address. A deliverable address
 * clears cancelado and closes the dialog. Any other address shows its msgEntrega in an alert and
 * leaves the list open. Callers read cancelado and enderecoSelecionado once the dialog is
 * dismissed.
 */
package sb.exalla.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.EnderecoEntrega
import sb.exalla.utils.DadosPagamento
import sb.exalla.view.adapters.ListaEnderecosPedidoRecyclerAdapter

class SelecionarEnderecoPedidoDialog(context: Context) : Dialog(context, R.style.MaterialDialog) {
    private lateinit var adapter: ListaEnderecosPedidoRecyclerAdapter
    /**
     * Stays true unless a deliverable address is tapped, so closing by back or touching outside
     * reads as cancelled.
     */
    var cancelado = true
    /**
     * Set only on a tap; reading it before any tap throws, but cancelado being false guarantees it
     * was set.
     */
    lateinit var enderecoSelecionado: EnderecoEntrega

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.selecionar_endereco_pedido_dialog_layout)
        setCancelable(true)

        adapter = ListaEnderecosPedidoRecyclerAdapter(object : ItemClickListener { override fun onItemClick(it: Int) {
            // Stored before the delivery check, so the code is updated for every tapped address,
            // deliverable or not.
            DadosPagamento.codigoEndereco = adapter.getItemAtPosition(it).codigo
            enderecoSelecionado = adapter.getItemAtPosition(it)
            if (enderecoSelecionado.entrega) {
                cancelado = false
                dismiss()
            } else {
                val builder = AlertDialog.Builder(context, R.style.MaterialDialog)
                builder.setTitle(R.string.msg_atencao_title)
                builder.setMessage(enderecoSelecionado.msgEntrega).setCancelable(false)
                // The OK button has no listener and only closes the alert; the selection dialog
                // stays open for another choice.
                builder.setNeutralButton(R.string.ok, null).create().show()
            }
        } })
        adapter.addAll(EnderecoEntrega.list())
        findViewById<RecyclerView>(R.id.lista_enderecos).adapter = adapter
        findViewById<RecyclerView>(R.id.lista_enderecos).layoutManager = LinearLayoutManager(context)
    }
}
