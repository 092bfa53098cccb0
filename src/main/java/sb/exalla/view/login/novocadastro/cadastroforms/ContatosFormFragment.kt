/*
 * Validates the contact step of registration as the user types and lets them continue only once
 * the e-mail, its confirmation, the landline and the mobile all pass. Each field's TextWatcher
 * reruns that field's validator and stores the result in its flag. It then recomputes formIsValid
 * from all four flags and enables or disables the continue button. The validators show errors on
 * the fields and write the accepted e-mail and landline into the CadastroFormData received under
 * "formValues". The continue click hands that data, under the same key, to AcessoFormFragment.
 */
package sb.exalla.view.login.novocadastro.cadastroforms

import android.os.Bundle
import com.google.android.material.textfield.TextInputEditText
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import sb.core.view.BaseFragment
import sb.exalla.R
import sb.exalla.view.login.novocadastro.CadastroFormData

class ContatosFormFragment : BaseFragment() {
    /**
     * Received from the previous step's arguments and passed on in prepareAndContinue. A missing
     * bundle or key makes the cast in onViewCreated throw.
     */
    private lateinit var cadastroFormData: CadastroFormData
    private var formIsValid = false
    /**
     * Each flag starts false, so the form stays invalid until every field has been edited and has
     * passed its check at least once.
     */
    private var emailValido = false
    private var confirmEmailValido = false
    private var telefoneValido = false
    private var celularValido = false

    /**
     * This is the single source for formIsValid. Every watcher calls it after updating its own
     * flag.
     */
    private fun todosCamposValidos(): Boolean =
        emailValido && confirmEmailValido && telefoneValido && celularValido

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.contatos_form_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cadastroFormData = arguments
            ?.getSerializable("formValues") as CadastroFormData

        requireView()
            .findViewById<TextInputEditText>(R.id.input_email)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    emailValido = validateEmail()
                    // Changing the e-mail rechecks the confirmation only when one has been typed.
                    // A later edit to the e-mail therefore marks an earlier matching confirmation
                    // as not matching. An empty confirmation shows no mismatch error and keeps its
                    // flag as it was.
                    if (!requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).text.isNullOrEmpty()) {
                        confirmEmailValido = validateConfirmEmail()
                    }
                    formIsValid = todosCamposValidos()
                    requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
                }
            })

        requireView()
            .findViewById<TextInputEditText>(R.id.input_confirm_email)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // This watcher always rechecks, even when the field is cleared. An empty
                    // confirmation against a non-empty e-mail fails the match.
                    confirmEmailValido = validateConfirmEmail()
                    formIsValid = todosCamposValidos()
                    requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
                }
            })

        requireView()
            .findViewById<TextInputEditText>(R.id.input_telefone)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    telefoneValido = validateTelefone()
                    formIsValid = todosCamposValidos()
                    requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
                }
            })

        requireView()
            .findViewById<TextInputEditText>(R.id.input_celular)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    celularValido = validateCelular()
                    formIsValid = todosCamposValidos()
                    requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
                }
            })

        // prepareAndContinue checks formIsValid again instead of relying only on the button's
        // enabled state.
        requireView().findViewById<Button>(R.id.continuar_btn).setOnClickListener {
            prepareAndContinue()
        }
    }

    private fun validateEmail(): Boolean {
        var emailHasError = false
        val regexEmail = "^([a-zA-Z0-9_\\-.]+)@([a-zA-Z0-9_\\-.]+)\\.([a-zA-Z]{2,5})\$".toRegex()

        // Blank input, including spaces only, gets the required-field message before the pattern
        // is tried.
        if (requireView().findViewById<TextInputEditText>(R.id.input_email).text.isNullOrBlank()) {
            emailHasError = true
            requireView().findViewById<TextInputEditText>(R.id.input_email).error =
                getString(R.string.campo_obrigatorio)
        } else {
            if (regexEmail.matches(
                    requireView().findViewById<TextInputEditText>(R.id.input_email).text.toString()
                )
            ) {
                requireView().findViewById<TextInputEditText>(R.id.input_email).error = null
            } else {
                emailHasError = true
                requireView().findViewById<TextInputEditText>(R.id.input_email).error =
                    getString(R.string.view_cliente_cadastro_email_invalido)
            }
        }

        return !emailHasError
    }

    private fun validateConfirmEmail(): Boolean {
        // This is an exact, case-sensitive comparison of the two raw texts. On a match the
        // confirmation text becomes cadastroFormData.email, and this is the only place the
        // fragment stores the e-mail.
        val emailConfirmado =
            requireView().findViewById<TextInputEditText>(R.id.input_email)
                .text.toString() == requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).text.toString()

        if (!emailConfirmado) {
            requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).error =
                getString(R.string.view_cliente_cadastro_email_nao_confere)
        }else{
            requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).error = null
            cadastroFormData.email = requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).text.toString()
        }

        return emailConfirmado
    }

    private fun validateTelefone(): Boolean {
        var telefoneConfirmado = false

        if (requireView().findViewById<TextInputEditText>(R.id.input_telefone).text.isNullOrBlank()) {
            requireView().findViewById<TextInputEditText>(R.id.input_telefone).error =
                getString(R.string.campo_obrigatorio)
        } else {
            // The length counts every typed character with nothing stripped. So 1134567890 passes
            // with 10, while (11)3456-7890 has 13 and fails. Only a passing value is stored as
            // cadastroFormData.telefone.
            if (requireView().findViewById<TextInputEditText>(R.id.input_telefone).text?.length != 10) {
                requireView().findViewById<TextInputEditText>(R.id.input_telefone).error =
                    getString(R.string.view_cliente_cadastro_telefone_invalido)
            } else {
                telefoneConfirmado = true
                requireView().findViewById<TextInputEditText>(R.id.input_telefone).error = null
                cadastroFormData.telefone = requireView().findViewById<TextInputEditText>(R.id.input_telefone).text.toString()
            }
        }
        return telefoneConfirmado

    }

    private fun validateCelular(): Boolean {
        var celularConfirmado = false

        // Only a zero length counts as missing here, so whitespace-only input is judged by its
        // length. A valid mobile must be exactly 11 characters and, unlike the landline, is not
        // written into cadastroFormData.
        if (requireView().findViewById<TextInputEditText>(R.id.input_celular).text?.length == 0) {
            requireView().findViewById<TextInputEditText>(R.id.input_celular).error =
                getString(R.string.campo_obrigatorio)
        } else {
            if (requireView().findViewById<TextInputEditText>(R.id.input_celular).text?.length != 11) {
                requireView().findViewById<TextInputEditText>(R.id.input_celular).error =
                    getString(R.string.view_cliente_cadastro_celular_invalido)
            } else {
                celularConfirmado = true
                requireView().findViewById<TextInputEditText>(R.id.input_celular).error = null
            }
        }
        return celularConfirmado
    }

    private fun prepareAndContinue() {
        // Does nothing while any field is invalid. Otherwise it wraps the updated form data in a
        // new bundle and chains to AcessoFormFragment, which reads it back under the same key.
        if (formIsValid) {
            val acessoForm = Bundle()
            acessoForm.putSerializable("formValues", cadastroFormData)
            val acessoFormFrag = AcessoFormFragment()
            acessoFormFrag.arguments = acessoForm
            chain(acessoFormFrag)
        }
    }
}
