/*
 * Validates card numbers and finds their brand. check keeps the digits and applies the Luhn
 * checksum. getIssuer tests the digits against the prefix patterns in padroes in insertion order
 * and returns the first brand that matches. getBandeiraIcone maps a brand to its drawable, and
 * hideCardNum builds a masked display string from the same digit filtering.
 */
package sb.exalla.utils

import sb.exalla.R
import sb.exalla.enums.BandeirasCartao

class CardValidator {

    // Card number prefixes (IIN ranges) of each brand, checked in this order
    private val padroes = linkedMapOf(
        BandeirasCartao.ELO to Regex("^(4011(78|79)|43(1274|8935)|45(1416|7393|763[12])|50(4175|6699|67[0-7][0-9]|9[0-9]{3})|627780|63(6297|6368)|650(03[^4]|04[0-9]|05[01]|4(0[5-9]|[1-3][0-9])|48[5-9]|49[0-9]|5([0-2][0-9]|3[0-8])|54[1-9]|5[5-8][0-9]|59[0-8]|70[0-9]|71[0-8]|72[0-7]|90[1-9]|91[0-9]|920)|65165[2-9]|6516[6-7][0-9]|6550[0-5][0-9])"),
        BandeirasCartao.HIPERCARD to Regex("^(606282|3841[046]0)"),
        BandeirasCartao.AMERICAN to Regex("^3[47]"),
        BandeirasCartao.DD to Regex("^3(0[0-5]|[68])"),
        BandeirasCartao.DISCOVER to Regex("^6(011|5)"),
        BandeirasCartao.JCB to Regex("^35(2[89]|[3-8])"),
        BandeirasCartao.ELECTRON to Regex("^(4026|417500|4405|4508|4844|4913|4917)"),
        BandeirasCartao.MAESTRO to Regex("^(5018|5020|5038|5893|6304|6759|676[1-3])"),
        BandeirasCartao.MASTERCARD to Regex("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)"),
        BandeirasCartao.VISA to Regex("^4")
    )

    /**
     * Keeps only the digits, so spaces and separators never reach the checks.
     */
    private fun somenteDigitos(numCartao: String) = numCartao.filter { it.isDigit() }

    // Valid when it has 13 to 19 digits and passes the Luhn check
    fun check(numCartao: String): Boolean {
        val digitos = somenteDigitos(numCartao)
        // Comparing with the input minus its spaces rejects any other character, so
        // "4111-1111-1111-1111" fails.
        if (digitos.length != numCartao.replace(" ", "").length || digitos.length !in 13..19)
            return false

        var soma = 0
        digitos.reversed().forEachIndexed { index, c ->
            var d = c - '0'
            // Every second digit from the right is doubled, and results from 10 to 18 drop by 9 (7
            // becomes 14, then 5). For 4111 1111 1111 1111 the sum is 30, so the number passes.
            if (index % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            soma += d
        }
        return soma % 10 == 0
    }

    // Brand of the card number; NENHUM when none matches
    fun getIssuer(numCartao: String): BandeirasCartao {
        val digitos = somenteDigitos(numCartao)
        // Order matters here. ELO and ELECTRON prefixes start with 4 and must be tried before
        // VISA; HIPERCARD's 3841x0 must come before DD's ^38, and ELO's 650 ranges before
        // DISCOVER's ^65. A partial number such as 4011 returns VISA until more digits narrow it
        // down.
        return padroes.entries.firstOrNull { it.value.containsMatchIn(digitos) }?.key ?: BandeirasCartao.NENHUM
    }

    // Icon of the brand; 0 (no image) when unknown
    fun getBandeiraIcone(bandeira: BandeirasCartao): Int = when (bandeira) {
        BandeirasCartao.MASTERCARD -> R.drawable.ic_bandeira_mastercard
        BandeirasCartao.VISA -> R.drawable.ic_bandeira_visa
        BandeirasCartao.HIPERCARD -> R.drawable.ic_bandeira_hipercard
        BandeirasCartao.ELO -> R.drawable.ic_bandeira_elo
        BandeirasCartao.MAESTRO -> R.drawable.ic_bandeira_maestro
        BandeirasCartao.ELECTRON -> R.drawable.ic_bandeira_electron
        BandeirasCartao.AMERICAN -> R.drawable.ic_bandeira_american
        BandeirasCartao.DD -> R.drawable.ic_bandeira_diners
        BandeirasCartao.DISCOVER -> R.drawable.ic_bandeira_discover
        BandeirasCartao.JCB -> R.drawable.ic_bandeira_jcb
        BandeirasCartao.NENHUM -> 0
    }

    // Masks all but the last four digits ("**** **** **** 1234"); null when there are fewer than four
    fun hideCardNum(numCartao: String?): String? {
        // A null input is treated as empty, so it also returns null.
        val digitos = somenteDigitos(numCartao ?: "")
        if (digitos.length < 4)
            return null
        return "**** **** **** " + digitos.takeLast(4)
    }
}
