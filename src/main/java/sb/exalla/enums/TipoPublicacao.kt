/*
 * Publication type constants, each carrying its own name in lowercase.
 */
package sb.exalla.enums

enum class TipoPublicacao(val tipoPublicacao: String) {

    DICA("dica"), NOTIFICACAO("notificacao"), CURSO("curso"),

}
