/*
 * Final registration screen that ignores the back key. When the finish button is pressed, it
 * either updates the logged-in client's CPF and opens MainActivityMenu for a complementary
 * registration, or opens LogInActivity otherwise. The form data comes from the "formValues"
 * argument. authHandler must be assigned through setAuthHandler before the complementary path
 * runs.
 */
package sb.exalla.view.login.novocadastro.cadastroforms

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.Cliente
import sb.exalla.model.ListaCliente
import sb.exalla.view.login.LogInActivity
import sb.exalla.view.login.novocadastro.CadastroFormData
import sb.exalla.view.menu.MainActivityMenu

class FinalizarCadastroFragment : Fragment() {

    private var authHandler: ExallaAuthHandler? = null

    private lateinit var cadastroFormData: CadastroFormData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.finalizar_cadastro_fragment_layout, container, false)

        SBApplication.injectDependencies(this)

        // The root view needs focus in touch mode to receive key events through the listener
        // below.
        view.isFocusableInTouchMode = true
        view.requestFocus()

        // Consumes the back key so the user cannot leave this screen
        view.setOnKeyListener { _, keyCode, event -> (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cadastroFormData = arguments?.getSerializable("formValues") as CadastroFormData

        requireView().findViewById<Button>(R.id.finalizar_btn).setOnClickListener {
            val intent: Intent
            if (cadastroFormData.cadastroComplementar) {
                // Both !! throw unless authHandler is set and a user is logged in, and the cast
                // requires the "cliente" session entry to hold a Cliente.
                val cliente = authHandler!!.loggedUser!!.session["cliente"] as Cliente
                // Looks up the stored client again by its codigo, copies the CPF from the form
                // onto it and saves it.
                val newClient = ListaCliente.get("codigo = ?", cliente.codigo)
                newClient.cpf_cliente = cadastroFormData.cpf
                newClient.save()
                authHandler?.loggedUser?.session?.put("cliente", cliente)
                // Complementary registrations go on to the main menu; new registrations go back to
                // the login screen.
                intent = Intent(activity, MainActivityMenu::class.java)
            } else {
                intent = Intent(activity, LogInActivity::class.java)
            }
            startActivity(intent)
        }
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    override fun onResume() {
        super.onResume()
        activity?.title = getString(R.string.view_cliente_cadastro_finalizacao)
    }
}
