/*
 * Dialog in MaterialDialog style that shows a Publicacao's title and subtitle and closes when its
 * OK button is pressed.
 */
package sb.exalla.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import sb.exalla.R
import sb.exalla.model.Publicacao

class DetalhesNotificacaoDialog(context: Context, private val publicacao: Publicacao) : Dialog(context, R.style.MaterialDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the findViewById calls below, since the views only exist once the layout
        // is set.
        setContentView(R.layout.detalhes_notificacao_dialog_layout)

        val tituloView : TextView = findViewById(R.id.titulo_publicacao)
        tituloView.text = publicacao.titulo
        val subtituloView : TextView = findViewById(R.id.subtitulo_publicacao)
        subtituloView.text = publicacao.subtitulo

        findViewById<Button>(R.id.ok_btn).setOnClickListener {
            this.dismiss()
        }
    }

}
