/*
 * Tab constants whose position values equal their declaration order, zero through three.
 */
package sb.exalla.enums

enum class TabsPosition(val position: Int) {
    OPORTUNIDADESVC(0), CATALOGOVC(1), CARRINHOID(2 ), GERALVC(3)
}
