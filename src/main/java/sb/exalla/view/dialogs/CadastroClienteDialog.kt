/*
 * A registration dialog takes a CPF or CNPJ, a first name and, for CPF-length entries, a surname.
 * It masks the number as it is typed, checks the fields and, on save, sends an encrypted JSON
 * request from an IO coroutine. The watcher from insert shows or hides the surname field, and
 * validadeSobrenome reads that visibility to decide whether the surname is required. On success
 * the stored ListaCliente rows are replaced with the clients the server returned. Exceptions
 * thrown in the coroutine reach coroutineExceptionHandler, and the dialog dismisses itself when
 * the coroutine completes.
 */
package sb.exalla.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import sb.core.foundation.SBApplication
import sb.core.online.criptografia.Criptografia
import sb.exalla.R
import sb.exalla.core.FieldMask
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.model.Cliente
import sb.exalla.model.ListaCliente
import sb.exalla.utils.CPFCnpjValidator

/**
 * The activity is used to post work to the UI thread, and salvarCliente casts it to
 * FragmentActivity to reach lifecycleScope, so it has to be one.
 */
class CadastroClienteDialog(val activity: Activity) : Dialog(activity, R.style.MaterialDialog) {

    /**
     * The exception arrives on an IO thread, so the alert is posted with runOnUiThread. It always
     * shows the same connection-failure text, so the server message thrown at the save step is
     * never displayed.
     */
    private val coroutineExceptionHandler = object :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            activity.runOnUiThread {
                AlertDialog.Builder(getContext(), R.style.MaterialDialog)
                    .setNeutralButton(R.string.ok, null)
                    .setMessage(R.string.alert_connectionfail)
                    .create()
                    .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cadastro)

        with(findViewById(R.id.edtCadastroCPFCNPJ) as EditText) {
            // The field is looked up a second time and passed in so that the watcher can rewrite
            // that field's own text.
            this.addTextChangedListener(insert(findViewById(R.id.edtCadastroCPFCNPJ) as EditText))
        }

        with(findViewById(R.id.btn_cancel) as MaterialButton) {
            setOnClickListener {
                dismiss()
            }
        }

        with(findViewById(R.id.btn_salvar) as MaterialButton) {
            setOnClickListener {
                // salvarCliente runs only when every validator returns true.
                if(validadeForm())
                    salvarCliente()
            }
        }
    }


    /*
       --------------------------------------------------------------------------------------------
      | Método responsavel por validar CPF/CNPJ e atualizar o componente informando status        |
      | de validação e caso exista um erro informa a respectiva mensagem no componente           |
      |_______________________________________________________________________________________|
    */
    private fun validadeCpfCnpj(): Boolean {
        // Empty input gets the required-field error. Non-empty input passes if either the CPF
        // check or the CNPJ check accepts it, and both checks receive the masked text exactly as
        // it is shown. Setting a null error clears any earlier one.
        val cpfCnpjInserido = (findViewById(R.id.edtCadastroCPFCNPJ) as EditText).text.toString()
        val error: CharSequence?; var validField = true
        if (cpfCnpjInserido.isEmpty()) {
            error = context.getString(R.string.campo_obrigatorio)
            validField = false
        } else if ( !CPFCnpjValidator.cpfIsValid(cpfCnpjInserido ) && !CPFCnpjValidator.isCNPJ(cpfCnpjInserido) ) {
            error = context.getString(R.string.view_clientescollection_cpfcnpj_invalid_msg)
            validField = false
        } else error = null
        (findViewById(R.id.edtCadastroCPFCNPJ) as EditText).setError(error)
        return validField
    }


    /*
       --------------------------------------------------------------------------------------------
      | Método responsavel por validar o "NOME" e atualizar o componente informando status        |
      | de validação e caso exista um erro informa a respectiva mensagem no componente           |
      |_______________________________________________________________________________________|
    */
    private fun validadeNome(): Boolean {
        // Only an empty string fails here, because the text is not trimmed.
        val nomeInserido = (findViewById(R.id.nome) as EditText).text.toString()
        val error: CharSequence?; var validField = true
        if (nomeInserido.isEmpty()) {
            error = context.getString(R.string.campo_obrigatorio)
            validField = false
        } else error = null
        (findViewById(R.id.nome) as EditText).setError(error)
        return validField
    }


    /*
      ---------------------------------------------------------------------------------------------
     | Método responsavel por validar o campo "sobrenome" e atualizar o componente informando      |
     | status de validação e caso exista um erro informa a respectiva mensagem no componente       |
     |_______________________________________________________________________________________|
   */
    private fun validadeSobrenome(): Boolean {
        val sobrenomeInserido = (findViewById(R.id.sobrenome) as EditText).text.toString()
        // The surname is required only while it is visible. The CPF/CNPJ watcher hides it for
        // entries longer than 11 characters.
        if ((findViewById(R.id.sobrenome) as EditText).visibility == View.VISIBLE) {
            val error: CharSequence?
            var validField = true
            if (sobrenomeInserido.isEmpty()) {
                error = context.getString(R.string.campo_obrigatorio)
                validField = false
            } else
                error = null
            (findViewById(R.id.sobrenome) as EditText).setError(error)
            return validField
        } else return true
    }


    /*
      ---------------------------------------------------------------------------------------------
     | Método responsavel por validar todos os campos do formulario e retornar true ou false       |
     | para indicar se o form pode ou não ser enviado                                             |
     |_______________________________________________________________________________________|
   */
    private fun validadeForm(): Boolean {
        // The && short-circuits, so when the CPF/CNPJ check fails, the name fields are not checked
        // and their error markers are not updated on that click.
        return (validadeCpfCnpj() && validadeNome() && validadeSobrenome())
    }


    private fun salvarCliente() {

        (activity as FragmentActivity).lifecycleScope.launch(Dispatchers.IO + coroutineExceptionHandler) {

            val cliente = SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler").getLoggedUser()?.getSession()?.get("cliente") as? Cliente

            val ctx = AppContext.getFirst()

            val dadosCadastro = JSONObject()
            // A missing AppContext row makes this !! throw inside the coroutine, which ends in the
            // generic failure alert.
            dadosCadastro.put( "empresa_id", ctx!!.empresa_id.toInt() )
            // The number is sent after CPFCnpjValidator.removeCaracteresEspeciais rather than as
            // the masked text in the field.
            dadosCadastro.put( "cpf_cnpj", CPFCnpjValidator.removeCaracteresEspeciais((findViewById(R.id.edtCadastroCPFCNPJ) as EditText).text.toString()) )
            dadosCadastro.put( "cpf_usuario", cliente?.cpf_cliente )
            dadosCadastro.put( "email", cliente?.email )
            dadosCadastro.put( "senha", "" )
            dadosCadastro.put( "aparelho", Build.BRAND + " " + Build.MODEL)
            // A social-network login uses the e-mail address and any other login uses the client's
            // CPF. A null redeSocial throws here.
            dadosCadastro.put( "login", if (cliente!!.redeSocial!!) cliente.email else cliente.cpf_cliente )
            dadosCadastro.put( "nome", (findViewById(R.id.nome) as EditText).text.toString() )
            dadosCadastro.put( "sobrenome", (findViewById(R.id.sobrenome) as EditText).text.toString() )
            dadosCadastro.put( "idaparelho", "android_id" )
            dadosCadastro.put( "so", "Android SDK " + Build.VERSION.SDK_INT )
            dadosCadastro.put( "token", AppContext.getFirst().firebaseTokenAtual )
            dadosCadastro.put( "telefone", cliente.telefone )
            dadosCadastro.put( "adicionar", true )

            Log.i("envio", dadosCadastro.toString())

            // Only the encrypted JSON string is sent with the novousuario operation, and the
            // response is dereferenced with !! below.
            val response = ExallaEntityLoader.invokeExalla(
                "novousuario",
                Criptografia.encriptografar(dadosCadastro.toString())
            )
            if (response!!.getAttr("status").bool()) {

                // Existing rows are cleared first, so afterwards the table holds only the clients
                // from this response.
                ListaCliente.deleteAll()

                response.getAttr("cliente").run {
                    for (dNodeCliente in getNestedNodes()) {

                        val listaCliente = ListaCliente()
                        val cpf = dNodeCliente.getAttr("cpf_usuario")?.getValue()
                        val cnpj = dNodeCliente.getAttr("cpf_cnpj")?.getValue()

                        // cpf_usuario is preferred, and the code falls back to cpf_cnpj when it is
                        // missing or blank.
                        listaCliente.cpf_cliente = if (cpf.isNullOrBlank()) cnpj else cpf
                        listaCliente.codigo = dNodeCliente.getAttr("chave").getValue()
                        listaCliente.nome_fantasia = dNodeCliente.getAttr("nome_fantasia").getValue()
                        listaCliente.save(false)

                    }
                }
            } else {
                // A false status is turned into an exception, which routes this case through the
                // same handler as network errors.
                throw (Exception(response.getAttr("info").str()))
            }

            activity.runOnUiThread {
                AlertDialog.Builder(context, R.style.MaterialDialog)
                    .setNeutralButton(R.string.ok, null)
                    .setMessage(response.getAttr("info").str())
                    .create()
                    .show()
            }

        }.invokeOnCompletion {
            // invokeOnCompletion runs on success and on failure alike, so the dialog closes in
            // both cases.
            dismiss()
        }
    }

    /**
     * insert returns a watcher that reformats the field on every change and toggles the surname
     * field according to the unmasked length.
     */
    fun insert(editText: EditText): TextWatcher? {
        return object : TextWatcher {
            /**
             * setText at the end of onTextChanged fires onTextChanged again. This flag makes that
             * nested call only record old and reset itself instead of formatting again.
             */
            var isUpdating: Boolean = false
            /**
             * old holds the previous unmasked text, and comparing lengths with it tells typing
             * apart from deleting.
             */
            var old = ""
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val str = FieldMask.unmask(s.toString())
                var mask = FieldMask.getDefaultMask(str)
                // A length of 11 selects the CPF mask and shows the surname, and 14 selects the
                // CNPJ mask and hides it. Any other length keeps FieldMask's default mask, hiding
                // the surname above 11 characters and showing it otherwise. This visibility step
                // runs even on the nested call.
                when (str.length) {
                    11 -> {
                        mask = "###.###.###-##"
                        (findViewById(R.id.sobrenome) as EditText).visibility = View.VISIBLE
                    }
                    14 -> {
                        mask = "##.###.###/####-##"
                        (findViewById(R.id.sobrenome) as EditText).visibility = View.GONE
                    }
                    else -> {
                        if (str.length > 11) (findViewById(R.id.sobrenome) as EditText).visibility = View.GONE
                        else (findViewById(R.id.sobrenome) as EditText).visibility = View.VISIBLE
                    }
                }
                var mascara = ""
                if (isUpdating) {
                    old = str
                    isUpdating = false
                    return
                }
                var i = 0
                for (m in mask.toCharArray()) {
                    // When the text grows, separators are copied as they come. Example: str
                    // "12345678901" with old "1234567890" builds "123.456.789-01". When the text
                    // shrinks, a separator is skipped once i equals str.length, so the str[i]
                    // lookup fails and no trailing separator is left.
                    if (m != '#' && str.length > old.length || m != '#' && str.length < old.length && str.length != i) {
                        mascara += m
                        continue
                    }
                    // The loop ends through this exception when the mask has more '#' slots than
                    // there are characters.
                    try {
                        mascara += str[i]
                    } catch (e: Exception) {
                        break
                    }
                    i++
                }
                // The flag is set before setText so that the call it triggers skips formatting.
                isUpdating = true
                editText.setText(mascara)
                // The cursor is moved to the end of the rebuilt text.
                editText.setSelection(mascara.length)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }

        }
    }

}
