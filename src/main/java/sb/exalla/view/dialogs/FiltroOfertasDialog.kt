/*
 * Lists the filter names (the map's keys) in a dialog. Tapping one stores that name's mapped value
 * in filtroSelect and closes the dialog.
 */
package sb.exalla.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import sb.exalla.R

/**
 * Lista os filtros de ofertas (nome -> consulta das campanhas); o filtro tocado fica em [filtroSelect].
 */
class FiltroOfertasDialog(context: Context, private val filtros: Map<String, String>) : Dialog(context) {

    var filtroSelect: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.filtroofertasdialog_title)
        setContentView(R.layout.filtro_ofertas_dialog_layout)

        val nomes = filtros.keys.toList()
        val lista = findViewById<ListView>(R.id.lista_filtros)
        lista.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, nomes)
        lista.setOnItemClickListener { _, _, position, _ ->
            filtroSelect = filtros[nomes[position]]
            dismiss()
        }
    }
}
