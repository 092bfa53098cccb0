/*
 * Maps each submenu entry to the Fragment that shows it, so a caller picks a screen by constant
 * and reads its coreFragment.
 */
package sb.exalla.utils

import androidx.fragment.app.Fragment
import sb.exalla.view.cliente.ClientesCollection
import sb.exalla.view.cliente.ListaEnderecoCliente
import sb.exalla.view.cliente.PerfilClienteFragment
import sb.exalla.view.faleconosco.FaleConoscoFragment
import sb.exalla.view.formaspagamento.ListaCartoesFragment
import sb.exalla.view.home.PrincipalMenuFragment
import sb.exalla.view.ofertas.OfertasFolhetoFragment
import sb.exalla.view.pedido.CatalogoFragment
import sb.exalla.view.pedido.HistoricoPedidoFragment
import sb.exalla.view.pedido.tabs.CarrinhoComprasFragment
import sb.exalla.view.publicacoes.NovidadeTabHost
import sb.exalla.view.quemsomos.LojasFragment

/**
 * Each constant's Fragment is built once, when the enum is first initialized, so every read of
 * coreFragment returns that same instance.
 */
enum class SubMenuViews(val coreFragment: Fragment) {

    OFERTAS(OfertasFolhetoFragment()),

    PRODUTO(CatalogoFragment()),

    CARRINHO(CarrinhoComprasFragment()),

    MENU(PrincipalMenuFragment()),

    /**
     * These three constants each build their own NovidadeTabHost, so they share a type but not an
     * instance; CLIENTES and NOVOCLIENTE work the same way.
     */
    NOVIDADES(NovidadeTabHost()),
    DICAS(NovidadeTabHost()),
    CURSOS(NovidadeTabHost()),
    FALECONOSCO(FaleConoscoFragment()),
    NOSSASLOJAS(LojasFragment()),
    PERFIL(PerfilClienteFragment()),
    HISTORICOPEDIDO(HistoricoPedidoFragment()),
    CLIENTES(ClientesCollection()),
    NOVOCLIENTE(ClientesCollection()),
    CARTOES(ListaCartoesFragment()),
    ENDERECOS(ListaEnderecoCliente()),
}
