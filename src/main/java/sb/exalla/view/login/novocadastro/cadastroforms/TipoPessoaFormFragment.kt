/*
 * Starts or resumes the sign-up data. It takes CadastroFormData from "formValues" or creates a new
 * one. Each of two buttons records "PF" or "PJ" as tipoPessoa and moves on to
 * ProfissaoFormFragment. When a type is already stored, the screen forwards itself straight to
 * that next step during setup.
 */
package sb.exalla.view.login.novocadastro.cadastroforms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import sb.core.foundation.support.IncrementalIdGenerator
import sb.exalla.R
import sb.exalla.view.login.novocadastro.CadastroFormData
import sb.exalla.view.login.novocadastro.NovoCadastroActivity

class TipoPessoaFormFragment : Fragment() {

    private lateinit var cadastroFormData: CadastroFormData
    private lateinit var tiposPessoa: Array<String>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tipo_pessoa_form_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val extras = arguments

        // With no "formValues" argument, a new CadastroFormData is made and seeded with an id from
        // a new IncrementalIdGenerator.
        cadastroFormData =
            if (extras != null && extras.containsKey("formValues"))
                extras.getSerializable("formValues") as CadastroFormData
            else
                CadastroFormData(IncrementalIdGenerator().generate())

        // Can navigate away immediately, before the button listeners below are set.
        populateFields()

        // The array is sized to the tipos_pessoa_cadastro resource and then filled entry by entry,
        // so tiposPessoa ends up as a copy of that array.
        tiposPessoa = Array(resources.getStringArray(R.array.tipos_pessoa_cadastro).size) { "" }

        for (i in 0 until resources.getStringArray(R.array.tipos_pessoa_cadastro).size)
            tiposPessoa[i] = resources.getStringArray(R.array.tipos_pessoa_cadastro)[i]

        requireView().findViewById<Button>(R.id.pessoa_fisica_btn)
            .setOnClickListener {   cadastroFormData.tipoPessoa = "PF"
                prepareAndContinue()} //pessoa_fisica

        requireView().findViewById<Button>(R.id.pessoa_juridica_btn)
            .setOnClickListener {   cadastroFormData.tipoPessoa = "PJ"
                prepareAndContinue()} //pessoa_juridica
    }

    private fun populateFields() {

        if(cadastroFormData.tipoPessoa != "") {
            // Skip ahead when a type is already chosen, unless the user came back from the next step
            val activity = activity as NovoCadastroActivity
            // Compared by simple class name against the value NovoCadastroActivity records in
            // lastFragmentName.
            if (activity.lastFragmentName != ProfissaoFormFragment::class.java.simpleName)
                prepareAndContinue()
        }
    }

    private fun prepareAndContinue() {

        val mainActivity = activity as NovoCadastroActivity

        // This is always a new Bundle carrying only "formValues", whatever arguments this fragment
        // received.
        val bundle = Bundle()
        bundle.putSerializable("formValues", cadastroFormData)

        val profissaoFormFragment = ProfissaoFormFragment()
        profissaoFormFragment.arguments = bundle
        mainActivity.replaceFragment(profissaoFormFragment, R.id.root)
    }

    override fun onResume() {
        super.onResume()

        activity?.title = getString(R.string.view_cliente_cadastro_tipo_pessoa)
    }

}
