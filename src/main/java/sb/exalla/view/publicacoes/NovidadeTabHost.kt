/*
 * Hosts the publication tabs: an optional notification tab, then two NovidadeFragment tabs that
 * differ only in their "tipo" argument, "dica" or "curso". onCreateTabs builds the tabs,
 * onActivityCreated then selects the tab given under "tab", and onReady calls gotoRequestedTab. A
 * selected tab's icon is tinted with colorContrast, and onTabUnselected does nothing. For timeout
 * and unknown host or service errors, load failures also show a connection-failure alert.
 */
package sb.exalla.view.publicacoes

import android.os.Build
import android.os.Bundle

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.google.android.material.tabs.TabLayout

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.TimeoutException

import sb.core.auth.AuthHandler
import sb.core.foundation.SBApplication
import sb.core.view.BaseTabHostFragment
import sb.exalla.R
import sb.exalla.view.home.gotoRequestedTab

class NovidadeTabHost : BaseTabHostFragment() {

    /**
     * Stored by setAuthHandler and null until that is called.
     */
    private var authHandler: AuthHandler? = null

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
    }

    private fun createArgsBundle(tipoCategoria: String): Bundle {
        SBApplication.injectDependencies(this)
        return bundleOf("tipo" to tipoCategoria)
    }

    override fun onCreateTabs() {
        // The notification tab is added only when the arguments carry a "NOTIFICATION" key, and it
        // is added first, so when it is present "tab_novidades" moves from the first position to
        // the second.
        if (arguments != null && requireArguments().containsKey("NOTIFICATION")) {
            addTab(
                "tab_recente",
                getString(R.string.txt_tab_notificacao),
                R.drawable.ic_notificacoes,
                NotificacoesFragment::class.java,
                createArgsBundle("notificacao")
            )
        }
        addTab(
            "tab_novidades",
            getString(R.string.txt_tab_dicas),
            R.drawable.ic_tab_novidade_completo,
            NovidadeFragment::class.java,
            createArgsBundle("dica")
        )
        addTab(
            "tab_promocoes",
            getString(R.string.txt_tab_curso),
            R.drawable.ic_tab_campanhas_completo,
            NovidadeFragment::class.java,
            createArgsBundle("curso")
        )
        (activity as AppCompatActivity).supportActionBar?.show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs only when arguments exist and contain a "tab" key; otherwise the selection is left
        // to the base class and to gotoRequestedTab.
        if (!(arguments == null || !requireArguments().containsKey("tab"))) {
            selectTab(requireArguments().getInt("tab"))
        }
    }

    override fun onReady() {
        gotoRequestedTab()
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.txt_tab_novidade)
        tabLayout.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.toolbar_background)
    }

    override fun onBackPressed() {
        unchain()
    }

    override fun onEntityLoadError(entities: Array<Class<*>>, e: java.lang.Exception) {
        super.onEntityLoadError(entities, e)
        // After the base handling, only these four exception types raise the alert; any other
        // exception gets just the superclass behavior.
        if (e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException || e is UnknownServiceException) alert(
            R.string.alert_connectionfail
        )
    }

    fun setAuthHandler(authHandler: AuthHandler) {
        this.authHandler = authHandler
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        val tabColor = ContextCompat.getColor(requireContext(), R.color.colorContrast)
        // BlendModeColorFilter needs API 29 (Q); older versions use the PorterDuff overload with
        // the same SRC_IN tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tab?.icon?.colorFilter = BlendModeColorFilter(tabColor, BlendMode.SRC_IN)
        } else {
            tab?.icon?.setColorFilter(tabColor, PorterDuff.Mode.SRC_IN)
        }
        // The tint is applied before the base class handles the selection.
        super.onTabSelected(tab)
    }

    /**
     * Empty override, so the base behavior on unselection is skipped and nothing here removes the
     * tint set in onTabSelected.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {}
}
