package sb.exalla.view.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.core.util.NotificationTabRequested
import sb.core.view.BaseCoreFragment
import sb.core.view.BaseTabHostFragment
import sb.exalla.R
import sb.exalla.enums.RequestCodesAndEvents
import sb.exalla.view.hometabs.CarrinhoController
import sb.exalla.view.hometabs.OfertaController
import sb.exalla.view.hometabs.PraVoceController
import sb.exalla.view.hometabs.ProdutoController

/**
 * Abas principais do app: Home (ofertas), Catálogo, Para Você, Carrinho e Menu.
 * Cada aba é um controller (BaseController) que empilha os seus fragments em R.id.content_fragment.
 */
class HomeTabHost : BaseTabHostFragment() {

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        setTabMode(TabLayout.MODE_FIXED)
    }

    override fun onCreateTabs() {
        addTab("tab_home", getString(R.string.tab_home), R.drawable.ic_campanhas, OfertaController::class.java, Bundle())
        // o convidado (sem login) fica nas ofertas: o catálogo dele é o item "Produtos" do menu, e o resto pede o cliente
        if (SBApplication.getAuthHandler().loggedUser != null) {
            addTab("tab_catalogo", getString(R.string.tab_catalogo), R.drawable.ic_catalogo, ProdutoController::class.java, Bundle())
            addTab("tab_para_voce", getString(R.string.menu_properties_para_voce), R.drawable.ic_favoritar, PraVoceController::class.java, Bundle())
            addTab("tab_carrinho", getString(R.string.tab_carrinho), R.drawable.ic_carrinho, CarrinhoController::class.java, Bundle())
            // o menu da conta (SubMenuViews.MENU): perfil, pedidos, endereços, quem somos, lojas, contato, sair
            addTab("tab_menu", getString(R.string.tab_menu), R.drawable.ic_geral, PrincipalMenuFragment::class.java, Bundle())
        }
        (activity as AppCompatActivity).supportActionBar?.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = super.onCreateView(inflater, container, bundle)
        // as telas das abas não esperam perder a sua view numa troca de aba: o pager mantém todas as páginas
        (view as ViewPager).offscreenPageLimit = tabLayout.tabCount
        // BaseFragment.isTabSelected compara a contentDescription da aba com o título
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)?.let { it.contentDescription = it.text }
        }
        return view
    }

    override fun onReady() {
        gotoRequestedTab()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        activity?.title = tab?.text
        super.onTabSelected(tab)
        transicaoAba(tab, 1)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        super.onTabUnselected(tab)
        transicaoAba(tab, 0)
    }

    /**
     * Avisa as telas das abas da troca (RequestCodesAndEvents.TABTRANSITION: título da aba, 1 entrou ou 0 saiu, e o
     * resumo do carrinho, R.id.bottom_sheet, que fica à vista enquanto a aba Carrinho está aberta).
     */
    private fun transicaoAba(tab: TabLayout.Tab?, entrou: Int) {
        val resumoCarrinho = activity?.findViewById<View>(R.id.bottom_sheet)
        if (tab?.text == getString(R.string.tab_carrinho))
            resumoCarrinho?.visibility = if (entrou == 1) View.VISIBLE else View.GONE
        SBApplication.dispatchEvent(AppEvent {}, null, RequestCodesAndEvents.TABTRANSITION, tab?.text, entrou, resumoCarrinho)
    }

    /**
     * As telas das abas inflam os seus itens de menu (busca, notificações) em onCreateOptionsMenu: a aba hospedeira
     * não tem opções próprias e não limpa o menu (BaseFragment.onPrepareOptionsMenu o limparia).
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
    }

    /** O voltar é tratado pelo controller da aba atual (pilha da aba). */
    override fun onBackPressed() {
        (childFragmentManager.fragments.firstOrNull { it.isMenuVisible } as? BaseCoreFragment)?.onBackPressed()
    }

    override fun _onBackPressed() {
        onBackPressed()
    }

    override fun afterOnbackPressed(): Boolean {
        return false
    }
}

/**
 * Abre a aba pedida por uma notificação ou navegação (NotificationTabRequested: nome ou posição) e limpa o pedido.
 */
fun BaseTabHostFragment.gotoRequestedTab() {
    val requested = NotificationTabRequested.getInstance()
    val tabLayout = tabLayout ?: return
    var position = requested.position
    requested.tabName?.let { name ->
        (0 until tabLayout.tabCount).firstOrNull { tabLayout.getTabAt(it)?.text == name }?.let { position = it }
    }
    if (position in 0 until tabLayout.tabCount) {
        selectTab(position)
    }
    requested.position = -1
    requested.tabName = null
}
