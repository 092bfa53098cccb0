/*
 * Shows a dialog for editing an order observation, prefilled from the shared shopping cart's
 * order, and hands the text back on confirmation. After the view exists, onActivityCreated
 * registers the dialog as the field's text watcher, fills the field, then wires both buttons. OK
 * passes the current text to dismissListener and closes; cancel only closes.
 */
package sb.exalla.view.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras

class SelecionarDadosEntregaDialog(val dismissListener: (observacao: String) -> Unit = {}) : DialogFragment(), TextWatcher {
    // Resolved when the dialog is constructed, so "carrinhoCompras" must already be registered; a
    // null lookup throws at the !!.
    private val carrinhoCompras: CarrinhoCompras =
        SBApplication.getIocContainer().get<CarrinhoCompras>("carrinhoCompras")!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.selecionar_data_entrega_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.MaterialDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Registering before setText makes the initial fill trigger onTextChanged, so the hint
        // matches the prefilled text from the start.
        requireView().findViewById<TextInputEditText>(R.id.observacao).addTextChangedListener(this)

        // A null observation becomes "", which selects the blank-field hint.
        requireView().findViewById<TextInputEditText>(R.id.observacao).setText(carrinhoCompras.pedido.observacao ?: "")

        requireView().findViewById<MaterialButton>(R.id.ok_btn).setOnClickListener {
            val observacao = requireView().findViewById<TextInputEditText>(R.id.observacao).text.toString()
            // The text is not written back to the cart here; the listener receives it.
            dismissListener(observacao)
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    // Text such as "abc" selects the second hint; empty or whitespace-only text restores the
    // first.
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isNotBlank()) {
            requireView().findViewById<TextInputLayout?>(R.id.observacao_container)?.hint = getString(R.string.observacao_pedido_hint_2)
        } else {
            requireView().findViewById<TextInputLayout?>(R.id.observacao_container)?.hint = getString(R.string.observacao_pedido_hint)
        }
    }
}
