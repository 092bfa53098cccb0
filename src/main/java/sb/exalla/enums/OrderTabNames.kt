package sb.exalla.enums

// Abas do pedido (PedidoTabHostFragment), pela tag de cada uma
enum class OrderTabNames(val tag: String) {
    OPORTUNIDADES("tab_oportunidades"), CATALOGO("tab_catalogo"), CARRINHO("tab_carrinho"), GERAL("tab_geral")
}
