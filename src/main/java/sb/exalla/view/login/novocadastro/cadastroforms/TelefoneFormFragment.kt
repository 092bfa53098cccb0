/*
 * Handles the phone step of the same sign-up flow. It receives CadastroFormData from
 * ProfissaoFormFragment, shows any stored number with phoneMask's mask applied, and checks the
 * typed number before moving on to DadosPessoaisFormFragment. While the user types, the field is
 * formatted by the watcher that FieldMask.insertTel builds for it. On success the number is stored
 * after phoneMask.removeMask, so the field shows masked text while cadastroFormData keeps the
 * result of removeMask.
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

import java.text.DecimalFormat

import sb.exalla.R
import sb.exalla.core.FieldMask
import sb.exalla.utils.PhoneMask
import sb.exalla.view.login.novocadastro.CadastroFormData
import sb.exalla.view.login.novocadastro.NovoCadastroActivity

class TelefoneFormFragment : Fragment(), TextWatcher{

    private lateinit var cadastroFormData: CadastroFormData
    /**
     * One PhoneMask is shared by populateFields, which applies the mask for display, and
     * validateTelefone, which strips it for storage.
     */
    private val phoneMask = PhoneMask()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val rootView = inflater.inflate(R.layout.telefone_form_fragment_layout, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dados = arguments
        cadastroFormData = dados?.getSerializable("formValues") as CadastroFormData

        // Filled before the FieldMask watcher is attached, so restoring the stored number is not
        // reformatted by that watcher.
        populateFields()

        requireView().findViewById<TextInputEditText>(R.id.input_telefone)
            .addTextChangedListener(FieldMask.insertTel(requireView().findViewById<TextInputEditText>(R.id.input_telefone)))

        requireView().findViewById<Button>(R.id.continuar_btn).setOnClickListener {
            prepareAndContinue()
        }

    }

    /**
     * This is the only check. prepareAndContinue uses the returned boolean alone to decide whether
     * to navigate.
     */
    private fun validateFields(): Boolean{
        return validateTelefone()
    }

    private fun populateFields() {

        if(cadastroFormData.telefone.isNotEmpty()){
            requireView().findViewById<TextInputEditText>(R.id.input_telefone).setText(
                phoneMask.putMask(cadastroFormData.telefone)
            )
        }

    }

    /**
     * The checks run in order and the first match wins. Blank text gets the required-field
     * message. Otherwise, text under 15 characters, counted with mask characters included, gets
     * the invalid-number message.
     */
    private fun validateTelefone(): Boolean{

        return when {
                requireView().findViewById<TextInputEditText>(R.id.input_telefone)
                    .text!!.isBlank() -> {
                requireView().findViewById<TextInputEditText>(R.id.input_telefone)
                    .error = getString(R.string.campo_obrigatorio)
                false
            }

            requireView().findViewById<TextInputEditText>(R.id.input_telefone)
                .text.toString().length < 15 -> {
                requireView().findViewById<TextInputEditText>(R.id.input_telefone)
                    .error = getString(R.string.view_cliente_cadastro_telefone_invalido)
                false
            }

                else -> {
                    // Only a passing number clears the error and is copied into cadastroFormData.
                    // A failed check leaves the previous telefone value in place.
                    requireView().findViewById<TextInputEditText>(R.id.input_telefone).error = null

                    cadastroFormData.telefone = phoneMask.removeMask(
                        requireView().findViewById<TextInputEditText>(
                            R.id.input_telefone
                        ).text.toString()
                    )

                    true
                }
            }
    }

    private fun prepareAndContinue() {

        if (validateFields()) {

            // A fresh Bundle is built here instead of reusing arguments, so only "formValues" is
            // passed forward.
            val bundle = Bundle()
            bundle.putSerializable("formValues", cadastroFormData)

            val dadosPessoaisFormFragment = DadosPessoaisFormFragment()
            dadosPessoaisFormFragment.arguments = bundle

            val activity = activity as NovoCadastroActivity
            activity.replaceFragment(dadosPessoaisFormFragment, R.id.root)

        }
    }

    override fun onResume() {
        super.onResume()

        // Uses the same title as the profession step and reapplies it each time the fragment
        // resumes.
        activity?.title = getString(R.string.view_cliente_cadastro_dados_pessoais_title)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val formater = DecimalFormat("(##) #####-####")

        var text = requireView().findViewById<TextInputEditText>(R.id.input_telefone).text.toString()

        text = phoneMask.removeMask(text)
        val formatedText = formater.format(text)

        // Detach while rewriting the text so this watcher does not fire on its own change
        requireView().findViewById<TextInputEditText>(R.id.input_telefone).removeTextChangedListener(this)
        requireView().findViewById<TextInputEditText>(R.id.input_telefone).setText(formatedText)
        requireView().findViewById<TextInputEditText>(R.id.input_telefone).setSelection(formatedText.length)
        requireView().findViewById<TextInputEditText>(R.id.input_telefone).addTextChangedListener(this)
    }

    override fun afterTextChanged(s: Editable?) {
        s?.length
    }
}
