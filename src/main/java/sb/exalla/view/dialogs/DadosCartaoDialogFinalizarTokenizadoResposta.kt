/*
 * Handles completion of the tokenized payment request in the same way as the card flow. The
 * transaction-response of the first array element supplies the response code shown to the user,
 * and its orderID and processorReferenceNumber are saved as codigoAutorizacao and nsu. A null or
 * malformed response falls into the catch block, which shows a connection-failure alert; unlike
 * the card handler, it prints no stack trace. finalizando is reset whichever path ran.
 */
package sb.exalla.view.dialogs

import android.util.Log
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import sb.exalla.R
import sb.exalla.dataClasses.AutorizacaoTokenizadaDataClass
import sb.exalla.enums.MaxiPagoTransactionStatusResponse

// Runs when the tokenized payment request finishes and shows its result
internal class DadosCartaoDialogFinalizarTokenizadoResposta(
  private val dialog : DadosCartaoDialog,
  private val autorizacaoTokenizada : AutorizacaoTokenizadaDataClass,
  private val response : Ref.ObjectRef<*>
) : Function1<Throwable?, Unit> {
  /**
   * The Throwable passed in is never read; success or failure is judged only from the contents of
   * response.
   */
  override fun invoke(it: Throwable?) {
    Log.d("request", "tokenized payment request completed")
    Log.d("response", "${response.element}")
    try {
      val respondeCode = (response.element as JSONArray).getJSONObject(0).getJSONObject("transaction-response").getInt("responseCode")
      dialog.codigoAutorizacao = (response.element as JSONArray).getJSONObject(0).getJSONObject("transaction-response").getString("orderID")
      dialog.nsu = (response.element as JSONArray).getJSONObject(0).getJSONObject("transaction-response").getString("processorReferenceNumber")

      dialog.activity.runOnUiThread {
        dialog.hideProgressBar()
        AlertDialog.Builder(dialog.context, R.style.MaterialDialog)
          .setMessage(dialog.getMaxiPagoCompletionMessage(respondeCode))
          .setCancelable(false)
          .setNeutralButton(dialog.activity.getString(R.string.ok)) { _,_ ->
            if (respondeCode == MaxiPagoTransactionStatusResponse.APPROVED.statusCode ||
                respondeCode == MaxiPagoTransactionStatusResponse.ANALYSIS.statusCode) {
              // processOrder becomes true only for APPROVED or ANALYSIS codes, and only once the
              // user presses OK.
              dialog.processOrder = true
              dialog.dismiss()
            }
          }
          .create().show()
      }
    } catch (e: Exception) {
      dialog.activity.runOnUiThread {
        dialog.hideProgressBar()

        val builder = AlertDialog.Builder(dialog.context, R.style.MaterialDialog)
        builder.setMessage(R.string.alert_connectionfail)
        builder.setTitle(R.string.error_generic_title)
        builder.setNeutralButton(R.string.ok, null)
        builder.create()
        builder.show()
      }
    }
    dialog.finalizando = false
  }
}
