/*
 * Counts only the digits of the input, ignoring every other character, so 12345678901 becomes
 * 123.456.789-01. Any other digit count returns the input unchanged, with null becoming an empty
 * string.
 */
package sb.exalla.utils

class CpfCnpjMask {

    // 11 digits: 000.000.000-00 (CPF); 14 digits: 00.000.000/0000-00 (CNPJ); anything else as given
    fun putMask(value: String?): String {
        val digitos = (value ?: "").filter { it.isDigit() }

        return when (digitos.length) {
            11 -> digitos.substring(0..2) + "." + digitos.substring(3..5) + "." + digitos.substring(6..8) + "-" + digitos.substring(9..10)
            14 -> digitos.substring(0..1) + "." + digitos.substring(2..4) + "." + digitos.substring(5..7) + "/" + digitos.substring(8..11) + "-" + digitos.substring(12..13)
            else -> value ?: ""
        }
    }
}
