/*
 * Collects the profession step of a multi-step sign-up. It reads the shared CadastroFormData from
 * the "formValues" argument, fills and validates a single profession field, and passes the updated
 * data on to TelefoneFormFragment. A radio group switches the field between a fixed, read-only
 * value and free text typed by the user. Each passing validation writes the field text back into
 * cadastroFormData, so the object handed forward already carries the profession.
 */
package sb.exalla.view.login.novocadastro.cadastroforms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import sb.exalla.R
import sb.exalla.view.login.novocadastro.CadastroFormData
import sb.exalla.view.login.novocadastro.NovoCadastroActivity

class ProfissaoFormFragment : Fragment(){

    private lateinit var cadastroFormData: CadastroFormData

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.profissao_form_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val intent = arguments
        // Unlike TipoPessoaFormFragment, this screen never creates a CadastroFormData of its own,
        // so the data must arrive under "formValues".
        cadastroFormData = intent?.getSerializable("formValues") as CadastroFormData

        // Runs before the radio listener is attached, so restoring a saved profession does not
        // trigger the listener's overwrite of the field.
        populateFields()

        requireView().findViewById<Button>(R.id.continuar_btn).setOnClickListener { prepareAndContinue() }

        requireView().findViewById<RadioGroup>(R.id.profissional_radio_group)
            .setOnCheckedChangeListener { _, checkedId ->
                val radioButton = requireView().findViewById<RadioGroup>(R.id.profissional_radio_group)
                    .findViewById<RadioButton>(checkedId)


                // The field is editable only when the checked button's label equals the
                // _confirm_no string. Any other choice locks the field and fills in the fixed
                // professional label, while choosing _confirm_no clears it for typing.
                requireView().findViewById<EditText>(R.id.profissao_input).isEnabled =
                    radioButton.text.toString() == getString(R.string._confirm_no)

                if(!requireView().findViewById<EditText>(R.id.profissao_input).isEnabled){
                    requireView().findViewById<EditText>(R.id.profissao_input).setText(R.string.view_cliente_cadastro_profissional_beleza_label)
                }else{
                    requireView().findViewById<EditText>(R.id.profissao_input).hint =
                        getString(R.string.view_cliente_cadastro_profissao)
                    requireView().findViewById<EditText>(R.id.profissao_input).setText("")
                }

                // Revalidates after each switch so the error and cadastroFormData.profissao follow
                // the new field state at once.
                validateFields()
            }

        // Initial pass so the stored profession and the error state match whatever populateFields
        // placed in the field.
        validateFields()
    }
    private fun populateFields() {

        if(cadastroFormData.profissao.isNotEmpty()){
            requireView().findViewById<EditText>(R.id.profissao_input).setText(cadastroFormData.profissao)
        }

    }

    /**
     * A disabled field always passes, even when empty. An enabled, empty field shows the required
     * message and returns false without touching cadastroFormData.
     */
    private fun validateFields(): Boolean {
        if(requireView().findViewById<EditText>(R.id.profissao_input).isEnabled){
            if(requireView().findViewById<EditText>(R.id.profissao_input).text.isEmpty()) {
                requireView().findViewById<EditText>(R.id.profissao_input)
                    .error = getString(R.string.view_cliente_cadastro_profissao_obrigatorio)
                return false
            }
        }

        requireView().findViewById<EditText>(R.id.profissao_input).error = null
        cadastroFormData.profissao = requireView().findViewById<EditText>(R.id.profissao_input).text.toString()

        return true
    }

    private fun prepareAndContinue() {

        if (validateFields()) {
            val mainActivity = activity as NovoCadastroActivity

            val bundle = arguments
            // Reuses the Bundle this fragment received and overwrites its "formValues" entry with
            // the updated data, so any other entries in it are passed along too.
            bundle?.putSerializable("formValues", cadastroFormData)
            val telefoneFormFragment = TelefoneFormFragment()
            telefoneFormFragment.arguments = bundle
            mainActivity.replaceFragment(telefoneFormFragment, R.id.root)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, so the title is restored when the user comes back to this
        // step.
        activity?.title = getString(R.string.view_cliente_cadastro_dados_pessoais_title)
    }
}
