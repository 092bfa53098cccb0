package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import sb.exalla.model.CampanhaAtivada

/**
 * clique do botão ativar na tela de escolha de valor para campanha.
 *
 */
internal class OportunidadeCollectionFragmentCriarDialogAtivacaoClosure3(
    val fragment: OportunidadeCollectionFragment,
    val ckbFiltro: CheckBox,
    val campanhaAtivada: CampanhaAtivada,
    val quantidade: TextView,
    val telaDialog: Dialog) : View.OnClickListener {

    /**
     * The campaign and the app context are saved before the activation task starts, so they stay
     * written even if activation fails.
     */
    override fun onClick(v: View?) {
        Log.d(fragment.log, "--- ckbFiltro " + ckbFiltro.isChecked)

        //pega a quantidade informada
        campanhaAtivada.selecionada = quantidade.text.toString()
        // Informa que foi alterada
        campanhaAtivada.alterado = true
        campanhaAtivada.save(false)

        // ativa o controle da tela
        val pedidoFragment = fragment.appContext!!
        pedidoFragment.controleTela = true
        pedidoFragment.save(false)

        fragment.runAsync(CriarDialogAtivacaoTask(this))
    }

}
