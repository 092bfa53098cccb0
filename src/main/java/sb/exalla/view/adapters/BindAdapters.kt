/*
 * Data binding adapter for the app:isCepForme attribute: when true, a TextWatcher formats the
 * field as five characters, a hyphen and the rest. Any deletion clears the whole field, and the
 * field's error is cleared once the text matches five digits, hyphen, three digits.
 */
package sb.exalla.view.adapters

import android.text.Editable
import android.text.TextWatcher
import androidx.databinding.BindingAdapter
import com.google.android.material.textfield.TextInputEditText

class BindAdapters {

    companion object{

        @JvmStatic
        @BindingAdapter("app:isCepForme")
        fun cep(cepEditText: TextInputEditText, isCepForme: Boolean) {

            if (isCepForme) {

                cepEditText.addTextChangedListener(object : TextWatcher {

                    // Length before each edit, compared in afterTextChanged to detect a deletion.
                    var tamanhoTexto = 0

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        if (p0 != null) {

                            tamanhoTexto = p0.length

                        }

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun afterTextChanged(p0: Editable?) {

                        // Any shrink empties the field, so removing one character from 12345-678
                        // leaves nothing.
                        if(p0 != null && (p0.length < tamanhoTexto)){

                            cepEditText.text?.clear()

                        }else if (p0 != null && (p0.length) > 4) {

                            // Detached while setText runs so the rewrite does not trigger this
                            // watcher again.
                            cepEditText.removeTextChangedListener(this)

                            cepEditText.text?.let { text ->
                                val cepMask = text.substring(0..4) + "-" +
                                        text.substring(5 until text.length).replace("-", "")


                                cepEditText.setText(cepMask)
                                // Keeps the cursor at the end after the text is replaced.
                                cepEditText.setSelection(cepMask.length)

                                // Only clears an error; it never sets one.
                                if (hasCepMask(cepMask)){

                                    cepEditText.error = null
                                }

                            }

                            // Reattached so later typing is formatted again.
                            cepEditText.addTextChangedListener(this)
                        }

                    }

                })
            }
        }

        private fun hasCepMask(value: String):Boolean{

            val regex = Regex("^[0-9]{5}-[0-9]{3}\$")

            return value.matches(regex)
        }
    }
}
