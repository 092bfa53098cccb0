/*
 * Validates CPF (11 digits) and CNPJ (14 digits) numbers. Each check strips formatting with
 * removeCaracteresEspeciais, then rejects wrong lengths and numbers made of one repeated digit. It
 * then recomputes the two check digits with modulo-11 weighted sums and compares them with the
 * last two characters.
 */
package sb.exalla.utils

import java.util.InputMismatchException

object CPFCnpjValidator {

    // CPF com 11 digitos e os dois digitos verificadores corretos
    fun cpfIsValid(CPF: String): Boolean {
        val cpf = removeCaracteresEspeciais(CPF)
        // considera-se erro CPF's formados por uma sequencia de numeros iguais
        if (cpf.length != 11 || cpf.all { it == cpf[0] } || !cpf.all { it.isDigit() })
            return false

        var sm = 0
        var peso = 10
        for (i in 0..8) {
            sm += (cpf[i] - '0') * peso
            peso--
        }
        // Example: for digits 111444777 the sum is 162, 162 % 11 = 8 and r = 3, so the tenth digit
        // must be '3'. Remainders 0 and 1 give r = 11 or 10, and both map to '0'.
        var r = 11 - sm % 11
        val dig10 = if (r == 10 || r == 11) '0' else ('0' + r)

        sm = 0
        // The second check digit weighs the first ten digits, including the tenth, from 11 down to
        // 2.
        peso = 11
        for (i in 0..9) {
            sm += (cpf[i] - '0') * peso
            peso--
        }
        r = 11 - sm % 11
        val dig11 = if (r == 10 || r == 11) '0' else ('0' + r)

        return dig10 == cpf[9] && dig11 == cpf[10]
    }

    fun isCNPJ(CNPJ: String): Boolean {
        // considera-se erro CNPJ's formados por uma sequencia de numeros iguais
        val dig13: Char
        val dig14: Char
        var sm: Int
        var i: Int
        var r: Int
        var num: Int
        var peso: Int
        val cnpj = removeCaracteresEspeciais(CNPJ)
        // Only the ten single-digit repetitions are rejected here; a string that is not 14
        // characters long after stripping also fails.
        if (cnpj == "00000000000000" || cnpj == "11111111111111" || cnpj == "22222222222222" || cnpj == "33333333333333" || cnpj == "44444444444444" || cnpj == "55555555555555" || cnpj == "66666666666666" || cnpj == "77777777777777" || cnpj == "88888888888888" || cnpj == "99999999999999" || cnpj.length != 14)
            return false
        try {

            sm = 0
            // The weights run 2 to 9 from the twelfth digit back to the first, starting again at 2
            // after 9.
            peso = 2
            i = 11
            while (i >= 0) {
                // Subtracting 48, the character code of '0', turns a digit character into its
                // value.
                num = cnpj[i].toInt() - 48
                sm = sm + num * peso
                peso = peso + 1
                if (peso == 10) peso = 2

                i--
            }

            r = sm % 11
            // Remainders 0 and 1 give '0'. Otherwise the digit is 11 - r, turned back into a
            // character by adding 48.
            if (r == 0 || r == 1)
                dig13 = '0'
            else
                dig13 = (11 - r + 48).toChar()

            sm = 0
            peso = 2
            i = 12
            while (i >= 0) {
                num = cnpj[i].toInt() - 48
                sm = sm + num * peso
                peso = peso + 1
                if (peso == 10) peso = 2
                i -= 1
            }

            r = sm % 11
            if (r == 0 || r == 1)
                dig14 = '0'
            else
                dig14 = (11 - r + 48).toChar()

            return if (dig13 == cnpj.get(12) && dig14 == cnpj.get(13))
                true
            else
                false
        } catch (erro: InputMismatchException) {
            return false
        }

    }

    /**
     * Only '.', '-', '/', '(' and ')' are removed. Spaces and other characters stay and count
     * toward the length checks.
     */
    fun removeCaracteresEspeciais(doc: String): String {
        var doc = doc
        if (doc.contains(".")) {
            doc = doc.replace(".", "")
        }
        if (doc.contains("-")) {
            doc = doc.replace("-", "")
        }
        if (doc.contains("/")) {
            doc = doc.replace("/", "")
        }
        if (doc.contains("(")) {
            doc = doc.replace("(", "")
        }
        if (doc.contains(")")) {
            doc = doc.replace(")", "")
        }
        return doc
    }
}
