/*
 * Login screen: the credentials go to the auth handler in a background task, and success runs
 * abrirMenu. abrirMenu loads HomeData and Loja, then starts MainActivityMenu. A SecurityException
 * leads to trocarSenha, which asks for the new password twice and sends it. A successful change
 * also runs abrirMenu. Any other failure at each step is shown in an alert with the exception
 * message.
 */
package sb.exalla.view.login

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseActivity
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.HomeData
import sb.exalla.model.Loja
import sb.exalla.view.login.novocadastro.NovoCadastroActivity
import sb.exalla.view.login.senhas.EsqueceuSenha
import sb.exalla.view.menu.MainActivityMenu

/**
 * Entrada do usuário: login e senha vão para o AuthHandler; com sucesso abre o menu principal.
 * Quando o servidor pede a troca da senha (SecurityException), pede a nova senha antes de seguir.
 */
class LogInActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<Button>(R.id.btn_entrar).setOnClickListener {
            // The login is trimmed, but the password is passed exactly as typed.
            entrar(findViewById<EditText>(R.id.input_login).text.toString().trim(),
                    findViewById<EditText>(R.id.input_senha).text.toString())
        }
        findViewById<Button>(R.id.btn_esqueceu_senha).setOnClickListener {
            startActivity(Intent(this, EsqueceuSenha::class.java))
        }
        findViewById<Button>(R.id.btn_novo_cadastro).setOnClickListener {
            startActivity(Intent(this, NovoCadastroActivity::class.java))
        }
        // Sem login o menu abre como convidado (MainActivityMenu volta aqui pelo item "login")
        findViewById<Button>(R.id.btn_convidado).setOnClickListener {
            // Guests skip authentication but still go through abrirMenu, so the same data loads.
            abrirMenu()
        }
    }

    private fun entrar(login: String, senha: String) {
        runAsync(getString(R.string.view_login_entrando), getString(R.string.view_login_aguarde), object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                SBApplication.getAuthHandler().login(login, senha, HashMap())
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                // A null exception opens the menu, a SecurityException asks for a new password,
                // and anything else is alerted.
                when (backgroundException) {
                    null -> abrirMenu()
                    is SecurityException -> trocarSenha(senha, backgroundException.message)
                    else -> alert(backgroundException.message ?: backgroundException.toString())
                }
            }
        })
    }

    // O servidor exige uma nova senha: pede a nova senha duas vezes e a envia
    private fun trocarSenha(senhaAtual: String, mensagem: String?) {
        // Inflated with no parent because the AlertDialog hosts it.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_trocar_senha, null)
        AlertDialog.Builder(this)
                .setTitle(R.string.view_login_trocar_senha_titulo)
                .setMessage(mensagem)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.view_login_trocar_senha_confirmar) { _, _ ->
                    val novaSenha = view.findViewById<EditText>(R.id.input_nova_senha).text.toString()
                    val repetirNovaSenha = view.findViewById<EditText>(R.id.input_repetir_nova_senha).text.toString()
                    // The dialog closes on any positive click. So an empty or mismatched entry
                    // shows a toast and reopens it with the same message. Cancelling stays on the
                    // login screen.
                    if (novaSenha.isEmpty() || novaSenha != repetirNovaSenha) {
                        toast(R.string.view_login_trocar_senha_nao_confere)
                        trocarSenha(senhaAtual, mensagem)
                    } else {
                        // senhaAtual is the password whose login just raised the
                        // SecurityException.
                        enviarNovaSenha(senhaAtual, novaSenha, repetirNovaSenha)
                    }
                }
                .setNegativeButton(R.string.view_login_trocar_senha_cancelar, null)
                .show()
    }

    private fun enviarNovaSenha(senhaAtual: String, novaSenha: String, repetirNovaSenha: String) {
        runAsync(getString(R.string.view_login_trocando_senha), getString(R.string.view_login_aguarde), object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                (SBApplication.getAuthHandler() as ExallaAuthHandler).trocarSenha(senhaAtual, novaSenha, repetirNovaSenha)
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                if (backgroundException == null)
                    // After the change the menu opens directly, with no new login call here.
                    abrirMenu()
                else
                    alert(backgroundException.message ?: backgroundException.toString())
            }
        })
    }

    // Antes do menu, as telas da home e as lojas da empresa (HomeFragment, EncarteFullScreen e LojasFragment as leem do banco)
    private fun abrirMenu() {
        runAsync(object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).load(arrayOf(HomeData::class.java, Loja::class.java), null, null)
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                if (backgroundException == null)
                    // No finish() is called here, so this activity stays under the menu.
                    startActivity(Intent(this@LogInActivity, MainActivityMenu::class.java))
                else
                    alert(backgroundException.message ?: backgroundException.toString())
            }
        })
    }
}
