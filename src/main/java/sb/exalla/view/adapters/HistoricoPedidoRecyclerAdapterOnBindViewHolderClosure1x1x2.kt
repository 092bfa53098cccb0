package sb.exalla.view.adapters

import android.content.DialogInterface

/**
 * Stateless singleton; pressing the button only dismisses the dialog.
 */
internal object HistoricoPedidoRecyclerAdapterOnBindViewHolderClosure1x1x2: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Sem acao ao fechar o dialogo
    }
}
