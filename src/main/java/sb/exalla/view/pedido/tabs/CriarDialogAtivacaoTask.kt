/*
 * Runs after the activate button of the campaign value dialog is clicked. The background step gets
 * the persister and loader from the application IoC container and passes the result of activating
 * the campaigns to the loader's list change. The UI step then either shows a connection-failure
 * alert that closes the dialog once it is dismissed, or reloads the local list and closes the
 * dialog. For a non-automatic campaign with the filter checked, it also chains a product
 * collection limited to that campaign.
 */
package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.view.pedido.PedidoProdutoCollection

/**
 * Classe que será executada quando o usuário clicar no botão de ativar na tela de seleção de valor para o desconto.
 *
 */
internal class CriarDialogAtivacaoTask(val listener: OportunidadeCollectionFragmentCriarDialogAtivacaoClosure3) : AsyncRunnable() {

    override fun onBackground(dialog: ProgressDialog) {
        // ativa as campanhas
        val result = (SBApplication.getIocContainer().get("entityPersister") as ExallaEntityPersister).ativarCampanhas()
        // muda a lista com o resultado da ativação
        (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).mudarLista(result)
    }

    override fun onUiThread(backgroundException: Exception?) {
        super.onUiThread(backgroundException)

        // Every background exception, whatever its type, gets the same alert, and the campaign
        // dialog stays open until that alert is dismissed.
        if(backgroundException != null) listener.fragment.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) = listener.telaDialog.dismiss()
        })
        else {
            listener.fragment.reloadLocal()
            listener.telaDialog.dismiss()

            // Não é necessário se a campanha é automática
            if (!listener.campanhaAtivada.automatico) {
                if(listener.ckbFiltro.isChecked) {
                    Log.d(listener.fragment.log, "--- campanha não é automática e filtro foi escolhido")
                    Log.d(listener.fragment.log, "--- produtos da campanha " + listener.campanhaAtivada.codigoProdAtiv)
                    val f = PedidoProdutoCollection()

                    // A new Bundle is set first, so the two non-null asserted arguments calls
                    // below always see it.
                    f.arguments = Bundle()
                    f.arguments!!.putString("produtosCampanha", listener.campanhaAtivada.codigoProdAtiv)
                    f.arguments!!.putString("campanhaCodigo", listener.campanhaAtivada.codigoBon)

                    listener.fragment.chain(f)
                }
            }
        }
    }

}
