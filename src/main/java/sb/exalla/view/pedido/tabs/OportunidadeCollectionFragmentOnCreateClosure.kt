package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.model.CampanhaAtivada

/**
 * componente de loading para o OnCreate do fragment que controla a lista de oportunidades.
 * é executado numa thread separada.
 *
 */
class OportunidadeCollectionFragmentOnCreateClosure(val fragment: OportunidadeCollectionFragment): AsyncRunnable() {
    /** o loading é parte do onCreate, mas é executado numa thread separada */
    open override fun onBackground(dialog: ProgressDialog) {
        fragment.loadEntity(CampanhaAtivada::class.java)
        // Controle tela oportunidade pedido visualizado
        fragment.appContext!!.controleTelaOportunidade = false
        fragment.appContext!!.save(false)
        // The viewed flag is set while propagation is off, so it is not propagated as a change.
        // Each call is skipped when there is no cart or order.
        fragment.carrinhoCompras?.pedido?.desativarPropagacaoMudancas()
        fragment.carrinhoCompras?.pedido?.oportunidade_visualizada = true
        fragment.carrinhoCompras?.pedido?.ativarPropagacaoMudancas()
    }

    /** mostra erro de conexão em caso de falha, senão recarrega a lista local */
    override fun onUiThread(backgroundException: Exception?) {
        super.onUiThread(backgroundException)

        if(backgroundException != null) {

            backgroundException.printStackTrace()

            // Both branches show the same message and go to the clients menu on dismiss. Only the
            // listener class differs.
            when(backgroundException) {
                is TimeoutException, is SocketTimeoutException, is UnknownHostException, is RuntimeException -> fragment.alert(R.string.alert_connectionfail, OnCreateTimeoutMenuListener(this))
                else -> fragment.alert(R.string.alert_connectionfail, OnCreateOtherMenuListener(this))
            }
        }
        else fragment.reloadLocal()
    }
}
