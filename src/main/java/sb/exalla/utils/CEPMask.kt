/*
 * Adds, strips and checks a five-digit, hyphen, three-digit mask on strings.
 */
package sb.exalla.utils

class CEPMask {

    fun putMask(value: String) : String {
        // Input needs at least five characters; "12345678" becomes "12345-678".
        return value.substring(0..4) + "-" + value.substring(5..value.length-1)
    }

    fun removeMask(value: String): String {
        return value.replace("-", "")
    }

    fun hasMask(value : String) : Boolean {
        val regex = Regex("^[0-9]{5}-[0-9]{3}$")
        return value matches regex
    }
}
