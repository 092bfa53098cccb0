/*
 * Presents the client list from ListaCliente.list() and forces the user to pick one. Tapping a row
 * stores that entry in clienteSelecionado and dismisses the dialog. Callers read the choice after
 * dismissal.
 */
package sb.exalla.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.ListaCliente
import sb.exalla.view.adapters.EscolhaClienteRecyclerAdapter

class EscolhaClienteDialog(context: Context) : Dialog(context, R.style.MaterialDialog) {
    /**
     * Reading this before a row has been tapped throws, because it is lateinit.
     */
    lateinit var clienteSelecionado: ListaCliente

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must precede setContentView, as Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_clientes_login)

        // Back and outside taps cannot close the dialog, so it ends only through a selection.
        setCancelable(false)

        findViewById<RecyclerView>(R.id.lista_clientes).layoutManager = LinearLayoutManager(context)

        // The same list feeds the adapter and the click lookup, so a tapped position indexes the
        // entry shown at that row.
        val listaCliente = ListaCliente.list()

        findViewById<RecyclerView>(R.id.lista_clientes).adapter = EscolhaClienteRecyclerAdapter(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                this@EscolhaClienteDialog.clienteSelecionado = listaCliente[position]

                dismiss()
            }
        }, listaCliente)
    }
}
