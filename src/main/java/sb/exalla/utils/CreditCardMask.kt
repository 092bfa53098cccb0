/*
 * Formats a card number for display by splitting it into equal digit groups.
 */
package sb.exalla.utils

object CreditCardMask {
    // Splits the number into space-separated groups of four or five digits
    fun putMask(cardNumber: String): String {
        val mask = StringBuilder()

        // Four is tested first, so 20 characters give five groups of four. "1234567890123456"
        // becomes "1234 5678 9012 3456".
        if(cardNumber.length % 4 == 0) {
            for (i in 0 until cardNumber.length step 4) {
                mask.append(cardNumber.substring(i..(i + 3)))
                mask.append(" ")
            }
        } else if(cardNumber.length % 5 == 0) {
            for (i in 0 until cardNumber.length step 5) {
                mask.append(cardNumber.substring(i..(i + 4)))
                mask.append(" ")
            }
        }

        // Lengths fitting neither size, such as 14, come back unchanged, and so does an empty
        // string.
        return if (mask.isEmpty())
            cardNumber
        else
            mask.toString().trim()
    }
}
