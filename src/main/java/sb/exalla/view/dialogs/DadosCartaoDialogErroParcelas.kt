/*
 * Completion callback that, on the UI thread, attaches dialog.parcelasAdapter to the spinner,
 * installs a selection listener and then preselects the saved installment; the Throwable argument
 * is never read.
 */
package sb.exalla.view.dialogs

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import kotlin.jvm.functions.Function1
import sb.exalla.R
import sb.exalla.model.Parcelas
import sb.exalla.utils.DadosPagamento

// Fills the installments spinner once the installments have been loaded
internal class DadosCartaoDialogErroParcelas(
  private val dialog : DadosCartaoDialog
) : Function1<Throwable?, Unit> {
  override fun invoke(it: Throwable?) {
    dialog.activity.runOnUiThread {
      dialog.findViewById<Spinner>(R.id.parcela).adapter = dialog.parcelasAdapter

      dialog.findViewById<Spinner>(R.id.parcela).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) { }

        // Each selection copies the chosen description into DadosPagamento, looks up its
        // installment count by description, recalculates interest through calcularJuros and
        // records the description on the order.
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, posicao: Int, id: Long) {
          DadosPagamento.descricaoParcela = dialog.parcelasAdapter.getItem(parent?.getSelectedItemPosition()!!) as String
          DadosPagamento.quantidadeParcelas = Parcelas.get("descricao = ?", DadosPagamento.descricaoParcela).getNumeroParcelas()
          dialog.calcularJuros()
          dialog.carrinhoCompras.pedido.setParcela(DadosPagamento.descricaoParcela)
        }
      }

      // Preselects the description whose codigo matches DadosPagamento.codigoParcelas; the
      // listener is installed above so this preselection also updates DadosPagamento.
      dialog.findViewById<Spinner>(R.id.parcela).setSelection(dialog.parcelasAdapter.getPosition(dialog.listaParcelas.find { it.codigo == DadosPagamento.codigoParcelas }?.descricao))
    }
  }
}
