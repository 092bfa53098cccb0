/*
 * Card processor constants with integer ids; the ids are not contiguous, and seven has no entry.
 */
package sb.exalla.enums

enum class CardProcessors (val processorId: Int) {

    TESTE(1),
    REDE(2),
    GETNET(3),
    CIELO(4),
    EDOTNET(5),
    ELAVON(6),
    CHASEPAYMENTTECH(8),
    STONE(9)

}
