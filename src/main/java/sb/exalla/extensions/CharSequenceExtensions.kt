/*
 * True only for the hyphen, the opening parenthesis and the closing parenthesis.
 */
package sb.exalla.extensions

fun Char.isPhoneCharacter() : Boolean {
    return (this.toString() == "-" || this.toString() == ")" || this.toString() == "(")
}
