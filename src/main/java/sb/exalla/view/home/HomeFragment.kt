/*
 * Home screen fragment that shows a grid of shortcut cards, each with a section image, and routes
 * every tap through one click handler to the matching screen. Images come from the HomeData record
 * for each HomeSectionsIdentifiers section and are loaded with Glide using headers from the entity
 * loader. The shared shopping cart's order supplies the notification count, which is shown in the
 * action bar and on the launcher badge. When the activity was opened from a notification, the
 * order history screen is opened directly. Once the fragment resumes, a logged-in client with a
 * pending registration is asked to complete it.
 */
package sb.exalla.view.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.forEach
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView

import me.leolin.shortcutbadger.ShortcutBadger

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.enums.HomeSectionsIdentifiers
import sb.exalla.model.Cliente
import sb.exalla.model.HomeData
import sb.exalla.view.encarte.EncarteFullScreen
import sb.exalla.view.faleconosco.FaleConoscoFragment
import sb.exalla.view.hometabs.BaseController
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.ofertas.OfertasFolhetoFragment
import sb.exalla.view.pedido.HistoricoPedidoFragment
import sb.exalla.view.publicacoes.NovidadeTabHost

class HomeFragment : BaseController(), View.OnClickListener {

    /**
     * Fetched from the IoC container when the fragment is constructed; its order's
     * quantNotificacao feeds both the launcher badge and the notification counter in the menu.
     */
    private val carrinhoCompras: CarrinhoCompras = SBApplication.getIocContainer().get("carrinhoCompras") as CarrinhoCompras

    override fun onClick(v: View?) {
        Intent(this.activity as Context, MainActivityMenu::class.java).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        // The clicked view is compared with each card looked up again by id, so only views
        // registered in onViewCreated match a branch.
        when (v) {
            requireView().findViewById<MaterialCardView>(R.id.atalho_cursos) -> {
                // Courses and news open the same host and differ only in the "tab" argument: 1
                // here, 0 for news.
                changeFragment(NovidadeTabHost(), Bundle().apply { putInt("tab", 1) })
            }
            requireView().findViewById<MaterialCardView>(R.id.atalho_encarte) -> {
                this.activity?.startActivity(Intent(this.activity as Context, EncarteFullScreen::class.java))
            }
            requireView().findViewById<MaterialCardView>(R.id.atalho_fale_conosco) -> {
                changeFragment(FaleConoscoFragment())
            }
            requireView().findViewById<MaterialCardView>(R.id.atalho_novidades) -> {
                changeFragment(NovidadeTabHost(), Bundle().apply { putInt("tab", 0) })
            }
            requireView().findViewById<MaterialCardView>(R.id.atalho_ofertas) -> {
                changeFragmentTab(OfertasFolhetoFragment())
            }
            requireView().findViewById<MaterialCardView>(R.id.atalho_produtos) -> {
                // o convidado não tem a aba Catálogo (HomeTabHost): o catálogo dele é o item "Produtos" do menu
                if (SBApplication.getAuthHandler().loggedUser != null) selectTab(1)
                else (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.PRODUTO.menuCode)
            }
        }
        // The notifications action view is not a card, so it is matched by id after the card
        // branches; it gets this listener in onCreateOptionsMenu.
        if (v?.id == R.id.ver_notificacoes) {
            val args = Bundle().apply {
                putBoolean("NOTIFICATION", true)
                putInt("tab", 0)
            }
            changeFragment(NovidadeTabHost(), args)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Dependencies are injected before the layout is inflated.
        SBApplication.injectDependencies(this)
        return inflater.inflate(R.layout.home_fragment_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this call, onCreateOptionsMenu would not run and the search and notification
        // actions would never appear.
        setHasOptionsMenu(true)
        // Runs only when the launching intent carries a clickAction extra, so a normal launch
        // skips the badge update and the redirect.
        getNotificationArgs()?.let { args ->
            ShortcutBadger.applyCount(this.requireActivity(), carrinhoCompras.pedido.quantNotificacao!!.toInt() - 1)
            // "HistoricoPedido" is the only value handled; any other clickAction updates only the
            // badge.
            when (args.getString("clickAction")) {
                "HistoricoPedido" -> {
                    changeFragment(HistoricoPedidoFragment())
                    removeNotificationextras()
                }
            }
        }
    }

    private fun getNotificationArgs(): Bundle? {
        // takeIf returns null when extras lack clickAction.
        return this.activity?.intent?.extras?.takeIf { it.getString("clickAction") != null }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe calls skip any card that is missing from the inflated layout.
        requireView().findViewById<MaterialCardView>(R.id.atalho_cursos)?.setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.atalho_encarte)?.setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.atalho_fale_conosco)?.setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.atalho_novidades)?.setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.atalho_ofertas)?.setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.atalho_produtos)?.setOnClickListener(this)
        try {
            // Each section constant selects its own ImageView. The HomeData row whose tela equals
            // the section's value supplies the image URL.
            for (it in HomeSectionsIdentifiers.values()) {
                when (it) {
                    HomeSectionsIdentifiers.CURSOS -> {
                        carregarImagemSecao(requireView().findViewById<ImageView>(R.id.cursos_imagem), HomeData.get("tela = ?", it.section).imagem)
                    }
                    HomeSectionsIdentifiers.ENCARTE -> {
                        carregarImagemSecao(requireView().findViewById<ImageView>(R.id.encarte_imagem), HomeData.get("tela = ?", it.section).imagem)
                    }
                    HomeSectionsIdentifiers.FALECONOSCO -> {
                        carregarImagemSecao(requireView().findViewById<ImageView>(R.id.fale_conosco_imagem), HomeData.get("tela = ?", it.section).imagem)
                    }
                    HomeSectionsIdentifiers.NOVIDADES -> {
                        carregarImagemSecao(requireView().findViewById<ImageView>(R.id.novidades_imagem), HomeData.get("tela = ?", it.section).imagem)
                    }
                    HomeSectionsIdentifiers.OFERTA -> {
                        carregarImagemSecao(requireView().findViewById<ImageView>(R.id.oferta_imagem), HomeData.get("tela = ?", it.section).imagem)
                    }
                    HomeSectionsIdentifiers.PRODUTO -> {
                        carregarImagemSecao(requireView().findViewById<ImageView>(R.id.produtos_imagem), HomeData.get("tela = ?", it.section).imagem)
                    }
                }
            }
        } catch (ise: IllegalStateException) {
            // Any IllegalStateException from the lookups or loads stops the remaining sections,
            // and it is only logged.
            ise.printStackTrace()
        }

        // Once resumed, ask the user to complete a pending registration
        lifecycleScope.launchWhenResumed {
            // launchWhenResumed suspends the block until the lifecycle is resumed, so the prompt
            // runs once per view creation, after the fragment is visible.
            if (isCadastroPendente()) {
                (activity as MainActivityMenu).confirmarCompletude()
            }
        }
    }

    /**
     * Returns false for a guest without a logged user, or when the session has no "cliente".
     * Otherwise the activity decides whether registration is pending.
     */
    private fun isCadastroPendente() : Boolean {
            return ((SBApplication.getIocContainer().get("authHandler") as ExallaAuthHandler)
                .loggedUser?.session?.get("cliente") as Cliente?)?.let {

                (activity as MainActivityMenu).cadastroPendente(it)

            } ?: false
    }

    /**
     * The placeholder is shown while the image loads. The fallback is whatever drawable the view
     * holds at call time. The GlideUrl attaches the headers returned by autenticarFtp to the
     * request.
     */
    private fun carregarImagemSecao(imageView: ImageView, url: String) {
        val entityLoader = (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader)
        val requestOptions : RequestOptions = RequestOptions()
                .placeholder(R.drawable.home_placeholder)
                .fallback(imageView.drawable)
        Glide.with(this.requireContext())
                .load(GlideUrl(url, entityLoader.autenticarFtp()))
                .apply(requestOptions)
                .into(imageView)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The actions are inflated only while the home tab is selected, so other tabs do not get
        // them.
        if (this@HomeFragment.isTabSelected(R.string.tab_home)) {
            inflater.inflate(R.menu.home_actions_menu, menu)
            menu.forEach {
                when (it.itemId) {
                    R.id.search -> {
                        search(it)
                    }
                    R.id.ver_notificacoes -> {
                        it.actionView.setOnClickListener(this)
                        // The counter shows the raw count and is hidden when it is 0. Any other
                        // value leaves it visible.
                        it.actionView.findViewById<TextView>(R.id.qtd_notificacoes).text = carrinhoCompras.pedido.quantNotificacao!!.toString()

                        if (carrinhoCompras.pedido.quantNotificacao == 0) {
                            it.actionView.findViewById<TextView>(R.id.qtd_notificacoes)?.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Both back-press hooks are empty, so pressing back does nothing in this fragment.
     */
    override fun _onBackPressed() {}

    override fun onBackPressed() {

    }

    override fun onResume() {
        super.onResume()
        // The title is set to the app name on every resume.
        setTitle(R.string.app_name)
    }
}
