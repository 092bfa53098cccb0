/*
 * Read a TextView's text as a String, and compare it case-sensitively using equals.
 */
package sb.exalla.extensions

import android.widget.TextView

fun TextView.value() : String {
    return this.text.toString()
}

fun TextView.compare(value: String) : Boolean{
    return this.value().equals(value)
}
