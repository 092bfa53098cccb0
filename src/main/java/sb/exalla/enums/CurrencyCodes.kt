/*
 * Currency constants whose currencyCode string always equals the constant's own name.
 */
package sb.exalla.enums

enum class CurrencyCodes (val currencyCode: String) {

    USD("USD"),
    BRL("BRL"),
    ARS("ARS"),
    CAD("CAD"),
    EUR("EUR"),
    VEF("VEF")

}
