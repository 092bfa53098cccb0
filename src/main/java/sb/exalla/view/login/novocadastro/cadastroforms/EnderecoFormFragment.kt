/*
 * Lets the user pick a state for the sign-up address, then moves on to the address review step. It
 * reads the form data object from the "formValues" argument, fills a spinner from a string array
 * resource, and preselects the state already stored in that object. On continue, the selected
 * state is written back into the object and this fragment is replaced by
 * ConferenciaEnderecoFormFragment, which gets the same arguments bundle.
 */
package sb.exalla.view.login.novocadastro.cadastroforms

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import sb.exalla.R
import sb.exalla.view.login.novocadastro.CadastroFormData
import sb.exalla.view.login.novocadastro.NovoCadastroActivity

class EnderecoFormFragment : Fragment() {

    lateinit var cadastroFormData : CadastroFormData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.endereco_form_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The "formValues" argument must be present and be a CadastroFormData, or the cast throws.
        cadastroFormData = this.arguments?.getSerializable("formValues") as CadastroFormData

        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        context?.resources?.getStringArray(R.array.estados)?.forEach {
            adapter.add(it)
        }
        this.requireView().findViewById<Spinner>(R.id.estado_input).apply {
            setAdapter(adapter)
            // getPosition returns -1 when the stored state is not in the list, for example when it
            // is still empty, so coerceAtLeast(0) selects the first entry instead.
            setSelection(adapter.getPosition(cadastroFormData.estado).coerceAtLeast(0))
        }
        requireView().findViewById<Button>(R.id.continuar_btn).setOnClickListener { prepareAndContinue() }

    }

    fun prepareAndContinue(){
        // The next fragment gets this fragment's own arguments bundle, so it reads the same
        // "formValues" entry.
        if (validateFields())
            (activity as NovoCadastroActivity).replaceFragment(ConferenciaEnderecoFormFragment().apply { arguments = this@EnderecoFormFragment.arguments }, R.id.root)
    }

    private fun validateFields(): Boolean {
        // The spinner's selection is copied into the form data before navigating.
        cadastroFormData.estado = requireView().findViewById<Spinner>(R.id.estado_input).selectedItem as String
        return true
    }
}
