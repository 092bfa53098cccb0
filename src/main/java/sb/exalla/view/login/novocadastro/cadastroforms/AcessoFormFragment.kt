package sb.exalla.view.login.novocadastro.cadastroforms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import sb.core.view.BaseFragment
import sb.exalla.R
import sb.exalla.view.login.novocadastro.CadastroFormData

class AcessoFormFragment : BaseFragment() {
    private lateinit var cadastroFormData: CadastroFormData
    private var formIsValid = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.acesso_form_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cadastroFormData = arguments
            ?.getSerializable("formValues") as CadastroFormData
    }
}
