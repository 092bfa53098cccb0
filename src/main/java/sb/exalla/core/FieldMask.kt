/*
 * Supplies TextWatchers that reformat an EditText as the user types, keeping only the digits of
 * the text and laying them into a mask chosen by digit count. Each watcher writes the result back
 * with setText, and a flag makes it skip the change that its own write triggers.
 */
package sb.exalla.core

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Máscaras de digitação: CPF/CNPJ (insert) e telefone (insertTel).
 * O '#' da máscara recebe um dígito; os demais caracteres são inseridos ao digitar.
 */
object FieldMask {
    private const val maskCPF = "###.###.###-##"
    private const val maskCNPJ = "##.###.###/####-##"
    private const val maskTel = "(##) ####-####"
    private const val maskCel = "(##) #####-####"

    @JvmStatic
    fun unmask(s: String): String = s.replace(Regex("[^0-9]*"), "")

    // CPF até 11 dígitos, CNPJ acima disso
    @JvmStatic
    fun getDefaultMask(str: String): String = if (str.length > 11) maskCNPJ else maskCPF

    @JvmStatic
    fun insert(editText: EditText): TextWatcher = watcher(editText) { str ->
        when (str.length) {
            // Exactly 11 digits pick CPF and exactly 14 pick CNPJ; other lengths go by
            // getDefaultMask, which picks CNPJ above 11.
            11 -> maskCPF
            14 -> maskCNPJ
            else -> getDefaultMask(str)
        }
    }

    // Fixo com 10 dígitos, celular com 11
    @JvmStatic
    fun insertTel(editText: EditText): TextWatcher = watcher(editText) { str ->
        if (str.length > 10) maskCel else maskTel
    }

    private fun watcher(editText: EditText, maskFor: (String) -> String): TextWatcher = object : TextWatcher {
        // True between setText and the change it triggers; that change only records the new digits
        // in old.
        var isUpdating = false
        var old = ""

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val str = unmask(s.toString())
            if (isUpdating) {
                old = str
                isUpdating = false
                return
            }
            var mascara = ""
            var i = 0
            for (m in maskFor(str)) {
                // Literals are added when digits grew, or when they shrank and not all digits are
                // placed yet, so a backspace over a separator is not undone; typing the third CPF
                // digit gives "123." with the separator already shown. When the count is
                // unchanged, no literal is added and the result is the bare digits.
                if (m != '#' && str.length > old.length || m != '#' && str.length < old.length && str.length != i) {
                    mascara += m
                    continue
                }
                if (i >= str.length) break
                mascara += str[i]
                i++
            }
            isUpdating = true
            // setText fires onTextChanged again; isUpdating makes that call return early.
            editText.setText(mascara)
            // The cursor always goes to the end, even after an edit in the middle.
            editText.setSelection(mascara.length)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable) {}
    }
}
