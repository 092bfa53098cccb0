/*
 * Shows the payment-approved notice in a window with no title bar. Its OK button only dismisses
 * it.
 */
package sb.exalla.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import sb.exalla.R

/**
 * Avisa que o pagamento foi aprovado e o pedido foi registrado.
 */
class PagamentoSucessoDialog(val activity: Activity) : Dialog(activity, R.style.MaterialDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.pagamento_sucesso_dialog_layout)

        findViewById<View>(R.id.ok_btn).setOnClickListener { dismiss() }
    }
}
