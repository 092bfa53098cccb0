/*
 * Contact form that prefills name, e-mail and phone from the logged client. Once name, e-mail and
 * message are filled in, it hands a prepared e-mail to a mail app through a mailto intent. The app
 * sends nothing itself. Subject and body come from string resources.
 */
package sb.exalla.view.faleconosco

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import sb.exalla.R
import sb.exalla.model.Cliente
import sb.exalla.view.BaseFragment

/**
 * Fale Conosco: formulário (nome, e-mail, telefone, mensagem) enviado por e-mail à central de atendimento.
 */
class FaleConoscoFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fale_conosco_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A guest has no cliente, so the fields start empty.
        val cliente = authHandler.loggedUser?.session?.get("cliente") as Cliente?
        view.findViewById<EditText>(R.id.fale_conosco_nome).setText(cliente?.nome_fantasia ?: "")
        view.findViewById<EditText>(R.id.fale_conosco_email).setText(cliente?.email ?: "")
        view.findViewById<EditText>(R.id.fale_conosco_telefone).setText(cliente?.telefone ?: "")

        view.findViewById<Button>(R.id.fale_conosco_enviar).setOnClickListener { enviar() }
    }

    private fun enviar() {
        val nome = requireView().findViewById<EditText>(R.id.fale_conosco_nome)
        val email = requireView().findViewById<EditText>(R.id.fale_conosco_email)
        val telefone = requireView().findViewById<EditText>(R.id.fale_conosco_telefone)
        val mensagem = requireView().findViewById<EditText>(R.id.fale_conosco_mensagem)

        var valido = true
        // Telefone is optional. Each blank required field gets its own error, so all missing
        // fields are flagged at once.
        for (campo in arrayOf(nome, email, mensagem)) {
            if (campo.text.isBlank()) {
                campo.error = getString(R.string.campo_obrigatorio)
                valido = false
            }
        }
        if (!valido) return

        // ACTION_SENDTO with a mailto URI targets e-mail apps. The body format receives message,
        // name, e-mail and phone in that order.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.fale_conosco_email_destino)))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fale_conosco_assunto, nome.text.toString()))
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.fale_conosco_corpo,
                        mensagem.text.toString(), nome.text.toString(), email.text.toString(), telefone.text.toString()))
        try {
            // With no app to handle the intent, ActivityNotFoundException is caught and an alert
            // is shown instead.
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            alert(R.string.fale_conosco_sem_app_email)
        }
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.fale_conosco_title)
    }
}
