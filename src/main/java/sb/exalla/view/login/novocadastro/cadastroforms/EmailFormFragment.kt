/*
 * Collects the user's email and a repeated confirmation, checks both on every keystroke, and on
 * continue passes the form data to CepFormFragment. onViewCreated reads CadastroFormData from the
 * "formValues" argument and prefills the email. It then connects both text watchers to
 * validadeFields and the button to prepareAndContinue, and validates once at the end. Each
 * validator that succeeds writes its field text into cadastroFormData.email, so the shared form
 * object changes while the user types, not only on continue.
 */
package sb.exalla.view.login.novocadastro.cadastroforms

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.view.login.novocadastro.CadastroFormData
import sb.exalla.view.login.novocadastro.NovoCadastroActivity

class EmailFormFragment : Fragment() {

    private lateinit var cadastroFormData: CadastroFormData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.email_form_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SBApplication.injectDependencies(this)

        cadastroFormData = arguments?.getSerializable("formValues") as CadastroFormData

        // This runs before the watchers are attached, so setting the prefilled text does not
        // trigger validation.
        populateFields()

        requireView().findViewById<TextInputEditText>(R.id.input_login).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // NOOP
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // NOOP
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validadeFields()
            }
        })

        requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // NOOP
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // NOOP
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validadeFields()
            }
        })

        requireView().findViewById<Button>(R.id.continuar_btn).setOnClickListener { prepareAndContinue() }

        // In a complementary registration where the activity's lastFragmentName says the user came
        // from DadosPessoaisFormFragment, the confirmation is copied from the login field and the
        // screen tries to advance at once. It moves on only if the prefilled email passes
        // validateEmail.
        if (cadastroFormData.cadastroComplementar) {
            if ((activity as NovoCadastroActivity).lastFragmentName == DadosPessoaisFormFragment::class.java.getSimpleName()) {
                requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).setText(requireView().findViewById<TextInputEditText>(R.id.input_login).text)
                prepareAndContinue()
            }
        }

        // Runs once after setup, so errors show at once on an empty or prefilled form and the form
        // data picks up a valid prefilled email.
        validadeFields()
    }

    private fun populateFields() {
        if (cadastroFormData.email.isNotEmpty()) requireView().findViewById<TextInputEditText>(R.id.input_login).setText(cadastroFormData.email)
    }

    // Both validations always run so that each field shows its own error
    private fun validadeFields() = validateEmail() and validateConfirmEmail()

    private fun validateEmail(): Boolean {
        val EMAIL_ADDRESS_PATTERN = Regex("^([a-zA-Z0-9_\\-.]+)@([a-zA-Z0-9_\\-.]+)\\.([a-zA-Z]{2,5})$")
        // Blank input is checked first, so it gets the empty-field message instead of the
        // invalid-format one.
        return if (requireView().findViewById<TextInputEditText>(R.id.input_login).text!!.isBlank()) {
            requireView().findViewById<TextInputEditText>(R.id.input_login).error = getString(R.string.view_cliente_cadastro_email_vazio)
            false
        } else if (!(EMAIL_ADDRESS_PATTERN.matches(requireView().findViewById<TextInputEditText>(R.id.input_login).text.toString()))) {
            requireView().findViewById<TextInputEditText>(R.id.input_login).error = getString(R.string.view_cliente_cadastro_email_invalido)
            false
        } else {
            requireView().findViewById<TextInputEditText>(R.id.input_login).error = null
            cadastroFormData.email = requireView().findViewById<TextInputEditText>(R.id.input_login).text.toString()
            true
        }
    }

    private fun validateConfirmEmail(): Boolean {
        // Compares the raw text of both fields exactly, including case and spaces. When both are
        // empty they are equal, so this returns true and stores an empty string in email while
        // validateEmail reports the error.
        return if (!(requireView().findViewById<TextInputEditText>(R.id.input_login).text.toString() == requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).text.toString())) {
            requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).error = getString(R.string.view_cliente_cadastro_email_nao_confere)
            false
        } else {
            requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).error = null
            cadastroFormData.email = requireView().findViewById<TextInputEditText>(R.id.input_confirm_email).text.toString()
            true
        }
    }

    private fun prepareAndContinue() {
        // Runs both checks again, so pressing continue with invalid input only refreshes the error
        // messages and stays on this screen.
        if (validadeFields()) {
            (activity as NovoCadastroActivity).replaceFragment(CepFormFragment().apply { arguments = this@EmailFormFragment.arguments?.apply { putSerializable("formValues", cadastroFormData) } }, R.id.root)
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.title = getString(R.string.view_cliente_cadastro_dados_pessoais_title)
    }
}
