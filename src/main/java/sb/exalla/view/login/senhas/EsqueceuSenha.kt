/*
 * Screen where a user asks for a forgotten-password email. Tapping send checks that the email
 * field is not empty. The authHandler request then runs off the UI thread through runAsync, and
 * the result is reported on the UI thread. authHandler is lateinit and must be assigned through
 * setAuthHandler before a send runs.
 */
package sb.exalla.view.login.senhas

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseActivity
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler

class EsqueceuSenha : BaseActivity() {

    private lateinit var authHandler: ExallaAuthHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_esqueceu_senha)
        SBApplication.injectDependencies(this)
        findViewById<Button>(R.id.btn_enviar)
            .setOnClickListener{
                // Only an exactly empty field is rejected, so an email made only of spaces is
                // still sent.
                if (findViewById<EditText>(R.id.input_email)!!.text.toString() != "") {
                    enviarEsqueceuSenha(findViewById<EditText>(R.id.input_email)!!.text.toString())
                } else {
                    toast("Campo Obrigatório!")
                }
            }
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    private fun enviarEsqueceuSenha(email: String) {
        runAsync(object : AsyncRunnable(){
            override fun onBackground(dialog: ProgressDialog) {
                authHandler.esqueceuSenha(email)
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                // On failure the exception message is shown and the screen stays open so the user
                // can retry.
                if (backgroundException != null){
                    toast(backgroundException.message)
                } else {
                    toast("Enviado com sucesso")
                    // The screen closes only after a send succeeds.
                    finish()
                }
            }
        })


    }

}
