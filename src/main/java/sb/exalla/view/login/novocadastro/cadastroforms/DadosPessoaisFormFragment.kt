/*
 * Drives the personal-data step of a sign-up flow: person type, CPF, CNPJ, name, birth date, RG,
 * issuing body and profession. Every text watcher and spinner listener reruns validateFields and
 * then enables or disables the continue button from formIsValid. Each validator either shows an
 * inline error or clears it and copies the field into the CadastroFormData object taken from the
 * fragment arguments. When continue is pressed with a valid form, that same object is put in a new
 * bundle and handed to EmailFormFragment through the host activity.
 */
package sb.exalla.view.login.novocadastro.cadastroforms

import android.os.Bundle
import com.google.android.material.textfield.TextInputEditText
import androidx.fragment.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import sb.exalla.R
import sb.exalla.utils.CPFCnpjValidator
import sb.exalla.utils.SingletonIdGenerator
import sb.exalla.view.login.novocadastro.CadastroFormData
import sb.exalla.view.login.novocadastro.NovoCadastroActivity

class DadosPessoaisFormFragment : Fragment() {

    /**
     * Resolved on first access: the arguments must hold a CadastroFormData under "formValues",
     * because a missing value makes the cast to a non-null type throw. The validators write into
     * this object, so the data built here is what prepareAndContinue forwards.
     */
    private val cadastroFormData by lazy { arguments?.getSerializable("formValues") as CadastroFormData }
    /**
     * Holds the result of the last validateFields run. prepareAndContinue trusts this cached flag
     * instead of validating again, so every listener must call validateFields before anything
     * reads it.
     */
    private var formIsValid = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dados_pessoais_form_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val tipoPessoaAdapter = ArrayAdapter<String>(this.context, android.R.layout.simple_list_item_1)
        val tratamentoAdapter = ArrayAdapter<String>(this.context, android.R.layout.simple_list_item_1)
        val profissaoAdapter = ArrayAdapter<String>(this.context, android.R.layout.simple_list_item_1)

        // Validators treat position 0 as "nothing chosen", so the first entry of the person-type
        // and profession arrays acts as a placeholder. The tratamento spinner has no listener or
        // validator and is not copied into the form data.
        context?.resources?.getStringArray(R.array.tipos_pessoa_cadastro)?.forEach { tipoPessoaAdapter.add(it) }
        context?.resources?.getStringArray(R.array.tratamentos_pessoa)?.forEach { tratamentoAdapter.add(it) }
        context?.resources?.getStringArray(R.array.profissoes)?.forEach { profissao -> profissaoAdapter.add(profissao) }

        requireView().findViewById<Spinner>(R.id.tipo_pessoa_spinner).adapter = tipoPessoaAdapter
        requireView().findViewById<Spinner>(R.id.input_tratamento_pessoa).adapter = tratamentoAdapter
        requireView().findViewById<Spinner>(R.id.input_profissao).adapter = profissaoAdapter

        requireView().findViewById<Button>(R.id.continuar_btn).setOnClickListener { prepareAndContinue() }

        // onTextChanged fires on every keystroke. It revalidates the whole form, not just this
        // field, and updates the button from the fresh flag. The five text watchers and two
        // spinner listeners below all repeat this same pair of calls.
        requireView().findViewById<EditText>(R.id.input_cpf).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateFields()
                requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
            }

        })


        requireView().findViewById<TextInputEditText>(R.id.input_cnpj).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateFields()
                requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
            }

        })

        requireView().findViewById<EditText>(R.id.input_nome).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateFields()
                requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
            }

        })

        requireView().findViewById<TextInputEditText>(R.id.input_data_nascimento).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateFields()
                requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
            }

        })

        requireView().findViewById<TextInputEditText>(R.id.input_rg).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateFields()
                requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
            }

        })

        requireView().findViewById<TextInputEditText>(R.id.input_orgao_emissor).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateFields()
                requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
            }

        })

        // Spinner selections do not pass through a TextWatcher, so they need their own listener
        // for the button state to follow the profession and person-type choices.
        requireView().findViewById<Spinner>(R.id.input_profissao).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                validateFields()
                requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
            }

        }

        requireView().findViewById<Spinner>(R.id.tipo_pessoa_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                validateFields()
                requireView().findViewById<Button>(R.id.continuar_btn).isEnabled = formIsValid
            }

        }

        // Runs once so formIsValid is correct before any input. The button's isEnabled is not set
        // here, so it keeps its layout state until a listener fires. prepareAndContinue still
        // refuses to continue while the flag is false.
        validateFields()
    }


    /**
     * The && chain short-circuits, so order matters: checking stops at the first failing field.
     * Only that field gets an error, and fields later in the chain neither refresh their errors
     * nor reach cadastroFormData. For example, with a person type chosen but the issuing body
     * empty, the chain stops at validateOrgaoEmissor and RG, birth date, name and CPF are left
     * untouched. The CNPJ is required only when the tipoPessoa already in cadastroFormData equals
     * "PJ". This class reads that value but never sets it.
     */
    private fun validateFields() {
        formIsValid = validateTipoPessoa() && validateOrgaoEmissor() && validateRG() && validateProfissao()
                && validateDataNascimento() && validateNome() && validateCPF() && (cadastroFormData.tipoPessoa != "PJ" || validateCNPJ())
    }

    /**
     * The validator result is computed before the emptiness test. An empty field returns false
     * with the required-field error. Non-empty text failing the CPF check gets the invalid-CPF
     * error and returns that false result. Only a valid CPF clears the error and is stored,
     * exactly as typed.
     */
    private fun validateCPF(): Boolean {
        val cpfIsValid = CPFCnpjValidator.cpfIsValid(requireView().findViewById<EditText>(R.id.input_cpf).text.toString())
        if (requireView().findViewById<EditText>(R.id.input_cpf).text.isEmpty()) {
            requireView().findViewById<EditText>(R.id.input_cpf).error = getString(R.string.campo_obrigatorio)
            return false
        } else if (!cpfIsValid) {
            requireView().findViewById<EditText>(R.id.input_cpf).error = getString(R.string.view_cliente_cadastro_cpf_invalido)
        } else {
            requireView().findViewById<EditText>(R.id.input_cpf).error = null
            cadastroFormData.cpf = requireView().findViewById<EditText>(R.id.input_cpf).text.toString()
        }
        return cpfIsValid
    }

    /**
     * Follows the same three-way pattern as validateCPF, using the CNPJ check and message. The !!
     * asserts that the TextInputEditText text is non-null.
     */
    private fun validateCNPJ(): Boolean {
        val cnpj = CPFCnpjValidator.isCNPJ(requireView().findViewById<TextInputEditText>(R.id.input_cnpj).text.toString())
        if (requireView().findViewById<TextInputEditText>(R.id.input_cnpj).text!!.isEmpty()) {
            requireView().findViewById<TextInputEditText>(R.id.input_cnpj).error = getString(R.string.campo_obrigatorio)
            return false
        } else if (!cnpj) {
            requireView().findViewById<TextInputEditText>(R.id.input_cnpj).error = getString(R.string.view_cliente_cadastro_cnpj_invalido)
        } else {
            requireView().findViewById<TextInputEditText>(R.id.input_cnpj).error = null
            cadastroFormData.cnpj = requireView().findViewById<TextInputEditText>(R.id.input_cnpj).text.toString()
        }
        return cnpj
    }

    /**
     * Only emptiness is checked, so whitespace-only input such as "  " passes. The text is stored
     * in nomeSocial.
     */
    private fun validateNome(): Boolean {
        val isValid = requireView().findViewById<EditText>(R.id.input_nome).text.isNotEmpty()
        if (!isValid) {
            requireView().findViewById<EditText>(R.id.input_nome).error = getString(R.string.campo_obrigatorio)
        } else {
            requireView().findViewById<EditText>(R.id.input_nome).error = null
            cadastroFormData.nomeSocial = requireView().findViewById<EditText>(R.id.input_nome).text.toString()
        }
        return isValid
    }

    /**
     * validateRG, validateOrgaoEmissor and validateDataNascimento share this emptiness-only rule.
     * None of them checks format, so any non-empty birth date string is accepted and stored.
     */
    private fun validateRG(): Boolean {
        val isValid = requireView().findViewById<TextInputEditText>(R.id.input_rg).text!!.isNotEmpty()
        if (!isValid) {
            requireView().findViewById<TextInputEditText>(R.id.input_rg).error = getString(R.string.campo_obrigatorio)
        } else {
            requireView().findViewById<TextInputEditText>(R.id.input_rg).error = null
            cadastroFormData.rg = requireView().findViewById<TextInputEditText>(R.id.input_rg).text.toString()
        }
        return isValid
    }

    private fun validateOrgaoEmissor(): Boolean {
        val isValid = requireView().findViewById<TextInputEditText>(R.id.input_orgao_emissor).text!!.isNotEmpty()
        if (!isValid) {
            requireView().findViewById<TextInputEditText>(R.id.input_orgao_emissor).error = getString(R.string.campo_obrigatorio)
        } else {
            requireView().findViewById<TextInputEditText>(R.id.input_orgao_emissor).error = null
            cadastroFormData.orgaoEmissor = requireView().findViewById<TextInputEditText>(R.id.input_orgao_emissor).text.toString()
        }
        return isValid
    }

    private fun validateDataNascimento(): Boolean {
        val isValid = requireView().findViewById<TextInputEditText>(R.id.input_data_nascimento).text!!.isNotEmpty()
        if (!isValid) {
            requireView().findViewById<TextInputEditText>(R.id.input_data_nascimento).error = getString(R.string.campo_obrigatorio)
        } else {
            requireView().findViewById<TextInputEditText>(R.id.input_data_nascimento).error = null
            cadastroFormData.dataNascimento = requireView().findViewById<TextInputEditText>(R.id.input_data_nascimento).text.toString()
        }
        return isValid
    }

    /**
     * Position 0 is the placeholder, so any later choice counts as valid. The selected row view is
     * cast to a non-null TextView to show the error on it, and the displayed text of the choice is
     * what gets stored.
     */
    private fun validateProfissao(): Boolean {
        val isValid = requireView().findViewById<Spinner>(R.id.input_profissao).selectedItemPosition != 0
        val spinner = requireView().findViewById<Spinner>(R.id.input_profissao).selectedView as TextView
        if (!isValid) {
            spinner.error = getString(R.string.campo_obrigatorio)
        } else {
            spinner.error = null
            cadastroFormData.profissao = spinner.text.toString()
        }
        return isValid
    }

    /**
     * Unlike validateProfissao, this uses a nullable cast and safe calls, so a spinner with no
     * selected view yet only skips showing the error. The chosen type is checked but not copied
     * into cadastroFormData.
     */
    private fun validateTipoPessoa(): Boolean {
        val isValid = requireView().findViewById<Spinner>(R.id.tipo_pessoa_spinner).selectedItemPosition != 0
        val spinner = requireView().findViewById<Spinner>(R.id.tipo_pessoa_spinner).selectedView as TextView?
        if (!isValid) {
            spinner?.error = getString(R.string.view_cliente_cadastro_tipo_pessoa_invalido)
        } else {
            spinner?.error = null
        }
        return isValid
    }

    /**
     * Does nothing while formIsValid is false. Otherwise it forwards the same CadastroFormData
     * under the same "formValues" key this fragment reads. The cast requires the host activity to
     * be NovoCadastroActivity, whose replaceFragment swaps the next step into R.id.root.
     */
    private fun prepareAndContinue() {
        if (formIsValid) {
            val data = Bundle()
            data.putSerializable("formValues", cadastroFormData)
            val fragment = EmailFormFragment()
            fragment.arguments = data
            (activity as NovoCadastroActivity).replaceFragment(fragment, R.id.root)
        }
    }

}
