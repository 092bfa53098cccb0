/*
 * Home section constants mapped to string keys, some differing from their names.
 */
package sb.exalla.enums

enum class HomeSectionsIdentifiers(val section: String) {

    OFERTA("oferta"), PRODUTO("produto"), NOVIDADES("novidades"), CURSOS("curso"), ENCARTE("encarte"), FALECONOSCO("fale_conosco")

}
