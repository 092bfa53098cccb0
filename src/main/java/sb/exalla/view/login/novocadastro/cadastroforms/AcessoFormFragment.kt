/*
 * Collects the new user's password and its confirmation, then registers the user on the server.
 * The CadastroFormData in the fragment arguments under "formValues" supplies every other field. On
 * click, validateFields gates enviarCadastro, which builds and encrypts the JSON off the UI thread
 * and sends it. The UI-thread callback then either shows an alert or moves on to
 * FinalizarCadastroFragment with the same arguments.
 */
package sb.exalla.view.login.novocadastro.cadastroforms

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import org.json.JSONObject

import sb.core.data.DataNode
import sb.core.online.criptografia.Criptografia
import sb.core.util.AsyncRunnable
import sb.core.view.BaseFragment
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.utils.CPFCnpjValidator
import sb.exalla.view.login.novocadastro.CadastroFormData
import sb.exalla.view.login.novocadastro.NovoCadastroActivity

class AcessoFormFragment : BaseFragment() {
    /**
     * Set once in onViewCreated from the arguments. A missing bundle or "formValues" key makes the
     * non-null cast there throw.
     */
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

        requireView().findViewById<Button>(R.id.continuar_btn).setOnClickListener {
            if (validateFields()) enviarCadastro()
        }
    }

    private fun validateFields(): Boolean {
        val senha = requireView().findViewById<EditText>(R.id.input_senha)
        val confirmacao = requireView().findViewById<EditText>(R.id.input_confirmar_senha)
        // Both fields are checked on every click, so both errors can show at once. An empty
        // password gets the required-field message, and the confirmation must equal the password
        // character for character.
        senha.error = if (senha.text.isEmpty()) getString(R.string.campo_obrigatorio) else null
        confirmacao.error = if (confirmacao.text.toString() != senha.text.toString()) getString(R.string.view_login_trocar_senha_nao_confere) else null
        formIsValid = senha.error == null && confirmacao.error == null
        return formIsValid
    }

    // O novo usuário vai ao servidor como em CadastroClienteDialog (novousuario), com o CPF por login
    private fun enviarCadastro() {
        // The password is read here on the UI thread, so onBackground needs no view access.
        val senha = requireView().findViewById<EditText>(R.id.input_senha).text.toString()
        runAsync(object : AsyncRunnable() {
            lateinit var response: DataNode

            override fun onBackground(dialog: ProgressDialog) {
                // The stripped CPF is reused as cpf_usuario and as login. cpf_cnpj takes the
                // stripped CNPJ only when tipoPessoa is exactly "PJ" and takes the CPF otherwise.
                val cpf = CPFCnpjValidator.removeCaracteresEspeciais(cadastroFormData.cpf)
                val dadosCadastro = JSONObject()
                dadosCadastro.put("empresa_id", AppContext.getFirst().empresa_id.toInt())
                dadosCadastro.put("cpf_cnpj", if (cadastroFormData.tipoPessoa == "PJ") CPFCnpjValidator.removeCaracteresEspeciais(cadastroFormData.cnpj) else cpf)
                dadosCadastro.put("cpf_usuario", cpf)
                dadosCadastro.put("email", cadastroFormData.email)
                dadosCadastro.put("senha", senha)
                dadosCadastro.put("aparelho", Build.BRAND + " " + Build.MODEL)
                dadosCadastro.put("login", cpf)
                dadosCadastro.put("nome", cadastroFormData.nomeSocial)
                dadosCadastro.put("so", "Android SDK " + Build.VERSION.SDK_INT)
                dadosCadastro.put("token", AppContext.getFirst().firebaseTokenAtual)
                dadosCadastro.put("telefone", cadastroFormData.telefone)
                dadosCadastro.put("adicionar", false)

                // response is assigned only when every step above succeeds, so an exception leaves
                // the lateinit unset.
                response = ExallaEntityLoader.invokeExalla("novousuario", Criptografia.encriptografar(dadosCadastro.toString()))
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                // The exception branch comes first because reading response after a failed
                // background run would throw on the uninitialized lateinit. A false status shows
                // the server's info text, and only success replaces R.id.root with
                // FinalizarCadastroFragment.
                when {
                    backgroundException != null -> alert(R.string.alert_connectionfail)
                    !response.getAttr("status").bool() -> alert(response.getAttr("info").str())
                    else -> (activity as NovoCadastroActivity).replaceFragment(FinalizarCadastroFragment().apply { arguments = this@AcessoFormFragment.arguments }, R.id.root)
                }
            }
        })
    }
}
