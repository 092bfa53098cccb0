/*
 * Updates the dialog on the UI thread once the address lookup finishes, using the JSONArray held
 * in the shared reference. The view that started the lookup decides the branch. For the zip input,
 * the zip list card is hidden and the street, district, city and state fields are filled from the
 * first array element. For any other view, the card is shown and the list adapter is rebuilt with
 * one Cep for each element. The throwable parameter is not read.
 */
package sb.exalla.view.dialogs

import android.view.View
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONException
import sb.exalla.R
import sb.exalla.model.Cep

/**
 * Update the UI once the address request completes.
 * If it is searching by Zip, hide the list with results and update the address fields.
 * Otherwise show the list and fill it with the zip codes found.
 * If the response does not follow the api schema, show an error alert dialog
 */
internal class AddEnderecoDialogObterDadosEnderecoClosure4 (
    private val dialog: AddEnderecoDialog,
    private val view: View,
    private val response: AtomicReference<JSONArray?>
): (Throwable?) -> Unit{
    override fun invoke(it: Throwable?) {
        dialog.activity?.runOnUiThread {
                // Card visibility is set before any parsing, so it changes even when the JSON
                // turns out to be malformed.
                if (view==dialog.requireView().findViewById<TextInputEditText>(R.id.cep_input)) {
                    dialog.requireView().findViewById<CardView>(R.id.lista_ceps_container)?.visibility = View.GONE
                }else {
                    dialog.requireView().findViewById<CardView>(R.id.lista_ceps_container)?.visibility = View.VISIBLE
                }
                try{
                    // Cep encontrado -- Atualizar campos de acordo
                    if (view == dialog.requireView().findViewById<TextInputEditText>(R.id.cep_input)) {
                        // Every field reads element 0. getJSONObject and getString throw
                        // JSONException if that element or key is missing, which skips the
                        // remaining fields and reaches the catch.
                        dialog.requireView().findViewById<TextInputEditText>(R.id.endereco_input)
                            .setText(response.get()!!.getJSONObject(0).getString("logradouro"))
                        dialog.requireView().findViewById<TextInputEditText>(R.id.bairro_input)
                            .setText(response.get()!!.getJSONObject(0).getString("bairro"))
                        dialog.requireView().findViewById<TextInputEditText>(R.id.cidade_input)
                            .setText(response.get()!!.getJSONObject(0).getString("cidade"))
                        // The spinner moves to the adapter position that matches the returned uf
                        // string.
                        dialog.requireView().findViewById<Spinner>(R.id.uf_input).setSelection(
                            dialog.ufAdapter.getPosition(
                                response.get()!!.getJSONObject(0).getString("uf")
                            )
                        )
                    } else {
                        // When validarBuscaPorCep returns false, the adapter is not cleared, so
                        // entries from an earlier search stay and only a toast appears.
                        if (dialog.validarBuscaPorCep()) {
                            // Lista de cep -- Atualizar lista
                            dialog.adapter.clear()
                            // The adapter is cleared first, so an empty array leaves an empty
                            // list. Each element needs cep, bairro and complemento keys; otherwise
                            // getString throws JSONException and the entries already added stay in
                            // the list.
                            for (i in 0 until response.get()!!.length()) {
                                val aux = response.get()!!.getJSONObject(i)
                                val cep = Cep()
                                cep.setNumero(aux.getString("cep"))
                                cep.setBairro(aux.getString("bairro"))
                                cep.setComplemento(aux.getString("complemento"))
                                dialog.adapter.addItem(cep)
                            }
                        } else {
                            Toast.makeText(
                                dialog.activity,
                                dialog.getString(R.string.view_addenderecodialog_error_invalid_zip_search),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()

                    // This alert reports that the address data could not be read from the
                    // response, and it offers no retry.
                    AlertDialog.Builder(dialog.requireActivity(), R.style.MaterialDialog)
                        .setNeutralButton(R.string.ok, null)
                        .setTitle(R.string.error_generic_title)
                        .setMessage(R.string.view_addenderecodialog_error_get_address_data)
                        .create()
                        .show()
                }
        }
    }
}
