/*
 * Runs an address lookup as a suspend callback that takes a coroutine scope, choosing the kind of
 * lookup by which input view started it. When the view is the dialog's zip input, its text is
 * resolved to address data. Any other view's text is treated as a street and combined with the
 * selected state and the typed city to find zip codes. The resulting JSONArray is written into a
 * shared AtomicReference so that code running after the coroutine can read it.
 */
package sb.exalla.view.dialogs

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import sb.exalla.R
import sb.exalla.utils.GetAddressInfo

/**
 * Fetches the address data in a background coroutine and stores it in [response].
 * If there is an exception while getting the data, show an alert dialog asking to retry the request
 */
internal class AddEnderecoDialogObterDadosEnderecoClosure3 (
    private val dialog: AddEnderecoDialog,
    private val response: AtomicReference<JSONArray?>,
    private val view: View,
    private val getAddressInfo: GetAddressInfo
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Views do not override equals, so this is a reference comparison: only the exact
            // cep_input instance selects the zip lookup.
            response.set(if (view == dialog.requireView().findViewById<TextInputEditText>(R.id.cep_input)) { // Obter dados pelo Cep
                getAddressInfo.getAddressByZip((view as EditText).text.toString())
            } else { // Obter lista de Cep pelo endereço
                getAddressInfo.getZipByAddress(
                    (view as EditText).text.toString(),
                    dialog.ufAdapter.getItem(dialog.requireView().findViewById<Spinner>(R.id.uf_input).selectedItemPosition)!!,
                    dialog.requireView().findViewById<TextInputEditText>(R.id.cidade_input).text.toString(),
                    dialog.requireContext()
                )
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // Alerts must be built on the main thread; if the fragment has no activity, nothing is
            // shown and the error is only printed.
            dialog.activity?.runOnUiThread {
                val progress = dialog.requireView().findViewById<ProgressBar>(R.id.progressBar)
                progress?.visibility = View.INVISIBLE

                AlertDialog.Builder(dialog.requireActivity(), R.style.MaterialDialog)
                    .setNeutralButton(R.string.ok, null)
                    .setTitle(R.string.error_generic_title)
                    .setMessage(R.string.erro_generico)
                    .setPositiveButton(R.string.confirm_yes) { _, _ ->
                        dialog.obterDadosEndereco(view)
                    }
                    .setNegativeButton(R.string.confirm_no, null)
                    .create()
                    .show()
            }
        }
    }
}
