/*
 * Lets the user set a non-negative item quantity with minus and plus buttons or by typing. The
 * field starts at quantidadeItem. That property is overwritten only when OK is pressed, so a
 * dialog dismissed any other way keeps the value it was opened with.
 */
package sb.exalla.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import com.google.android.material.textfield.TextInputEditText
import sb.exalla.R

class EditarQuantidadeItemDialog(context: Context) : Dialog(context, R.style.MaterialDialog) {
    var quantidadeItem = 0

    /**
     * Sets the starting value before onCreate copies it into the field.
     */
    constructor(context: Context, quantidadeItem: Int) : this(context) {
        this.quantidadeItem = quantidadeItem
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.editar_quantidade_item_dialog)

        findViewById<TextInputEditText>(R.id.quantidade_item).setText("$quantidadeItem")

        findViewById<ImageButton>(R.id.remItem).setOnClickListener {
            // Empty or non-numeric text counts as 0, so pressing minus on "abc" leaves the text
            // unchanged.
            val quantidadeAtual = findViewById<TextInputEditText>(R.id.quantidade_item).text.toString().toIntOrNull() ?: 0

            // Minus stops at 0: "1" becomes "0", and a further press does nothing.
            if (quantidadeAtual > 0) {
                findViewById<TextInputEditText>(R.id.quantidade_item).setText("${quantidadeAtual - 1}")
            }
        }

        findViewById<ImageButton>(R.id.addItem).setOnClickListener {
            // Plus on unparseable text starts from 0, so "abc" becomes "1".
            val quantidadeAtual = findViewById<TextInputEditText>(R.id.quantidade_item).text.toString().toIntOrNull() ?: 0
            findViewById<TextInputEditText>(R.id.quantidade_item).setText("${quantidadeAtual + 1}")
        }

        findViewById<Button>(R.id.ok_btn).setOnClickListener {
            // Unparseable text is saved as 0.
            quantidadeItem = findViewById<TextInputEditText>(R.id.quantidade_item).text.toString().toIntOrNull() ?: 0
            dismiss()
        }
    }
}
