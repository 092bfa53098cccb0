/*
 * Names menu sections with integer codes, used as the fragment extra.
 */
package sb.exalla.core

enum class MenuFragmentsIntegers(val menuCode: Int){
    PEDIDOS(1),
    HOME(2),
    CLIENTES(3),
    PRODUTO(4),
    HISTORICOPEDIDO(5),
    SOBRENOS(6),
    CONTATO(7),
    SOBRE(11)
}
