/*
 * Builds a phone mask step by step while digits are typed: it strips the mask characters, then
 * rebuilds the mask from the digit count. hasMask checks only the complete form.
 */
package sb.exalla.utils

class PhoneMask {

    fun putMask(value: String): String {
        val valueWithoutMask = removeMask(value)

        // For example, "119" gives "(11) 9" and "1191234" gives "(11) 91234-".
        return when (valueWithoutMask.length) {
            1 -> "(" + valueWithoutMask.substring(0) + ")"
            2 -> "(" + valueWithoutMask.substring(0..1) + ")"
            3, 4, 5, 6 -> "(" + valueWithoutMask.substring(0..1) + ") " + valueWithoutMask.substring(2 until valueWithoutMask.length)
            7 -> "(" + valueWithoutMask.substring(0..1) + ") " + valueWithoutMask.substring(2 until valueWithoutMask.length)+ "-"
            else -> value
        }
    }

    fun removeMask(value: String): String {
        return value
            .replace("(", "")
            .replace(")", "")
            .replace("-", "")
            .replace(" ", "")
    }

    fun hasMask(value: String) : Boolean {
        return Regex("^\\([0-9]{2}\\) ?[0-9]{5}-[0-9]{4}$").matches(value)
    }
}
