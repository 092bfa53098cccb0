/*
 * Lets the user edit the street and neighbourhood of the registration data passed in through the
 * fragment arguments. onViewCreated reads the CadastroFormData, fills both inputs and wires up the
 * save button. prepareAndSave checks both inputs, writes their text back into that same object and
 * dismisses the dialog. Any OnDismiss callback found in the arguments is then notified from
 * onDismiss.
 */
package sb.exalla.view.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputEditText

import sb.exalla.R
import sb.exalla.interfaces.OnDismiss
import sb.exalla.view.login.novocadastro.CadastroFormData

class AlterarEnderecoDialog : DialogFragment() {

    private lateinit var cadastroFormData: CadastroFormData

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.alterar_endereco_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStyle(
                STYLE_NO_TITLE,
                R.style.MaterialDialog
        )

        // Requires a CadastroFormData under the key "cadastroFormData"; if it is missing, the cast
        // throws.
        cadastroFormData = arguments?.getSerializable("cadastroFormData") as CadastroFormData

        requireView().findViewById<TextInputEditText>(R.id.endereco_input).setText(cadastroFormData.logradouro)
        requireView().findViewById<TextInputEditText>(R.id.bairro_input).setText(cadastroFormData.bairro)
        requireView().findViewById<Button>(R.id.salvar_btn).setOnClickListener { prepareAndSave() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    private fun validateFields(): Boolean {
        // The && short-circuits, so when bairro is empty the address field is not checked on that
        // pass and its error message is neither set nor cleared.
        return validateBairro() && validateEndereco()
    }

    private fun validateBairro(): Boolean {
        val bairroInput = requireView().findViewById<TextInputEditText>(R.id.bairro_input)
        // text!! throws if the field's text is null. Empty text sets the required-field error and
        // returns false, and non-empty text clears any earlier error.
        return if (bairroInput.text!!.isEmpty()) {
            bairroInput.error = context?.getString(R.string.campo_obrigatorio)
            false
        } else {
            bairroInput.error = null
            true
        }
    }

    private fun validateEndereco(): Boolean {
        val enderecoInput = requireView().findViewById<TextInputEditText>(R.id.endereco_input)
        return if (enderecoInput.text!!.isEmpty()) {
            enderecoInput.error = context?.getString(R.string.campo_obrigatorio)
            false
        } else {
            enderecoInput.error = null
            true
        }
    }

    private fun prepareAndSave() {
        if (validateFields()) {
            // The fields are written only after both checks pass, so an empty input is never
            // copied into the data object.
            cadastroFormData.logradouro = requireView().findViewById<TextInputEditText>(R.id.endereco_input).text.toString()
            cadastroFormData.bairro = requireView().findViewById<TextInputEditText>(R.id.bairro_input).text.toString()

            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // This runs on every dismissal, including ones that skip saving, so the callback cannot
        // assume the fields were changed.
        if (arguments != null && arguments!!.containsKey("onDismiss")) {
            (arguments!!.getSerializable("onDismiss") as OnDismiss).dismissed()
        }
    }
}
