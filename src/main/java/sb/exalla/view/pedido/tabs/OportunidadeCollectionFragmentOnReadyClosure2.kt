package sb.exalla.view.pedido.tabs

import android.view.View
import sb.exalla.view.dialogs.FiltroOfertasDialog

/**
 * ação do clique que mostra o dialog de filtro de ofertas
 * na lista de oportunidades.
 *
 */
internal class OportunidadeCollectionFragmentOnReadyClosure2(val filtroOfertasDialog: FiltroOfertasDialog) : View.OnClickListener {

    /**
     * Shows the filter dialog passed in at construction. It is not rebuilt on each click.
     */
    override fun onClick(v: View?) = filtroOfertasDialog.show()
}
