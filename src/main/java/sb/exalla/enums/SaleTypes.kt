/*
 * Sale type constants, each carrying a one-letter type code string.
 */
package sb.exalla.enums

enum class SaleTypes(val type: String) {
    AUTOMATICA("Q"), MANUAL("V"), ESCALONADA("X")
}
