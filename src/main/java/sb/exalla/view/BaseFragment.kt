/*
 * Base fragment that gives subclasses shared helpers for visibility, dialogs, navigation, the
 * logged-in client and tab checks. On each view creation it injects dependencies, which fills
 * authHandler. getLoggedClient depends on that, so it only works from onViewCreated onward.
 * Visibility and dialog helpers post their work through runOnUiThread. Navigation waits for the
 * resumed state and then hands off to the hosting MainActivityMenu.
 */
package sb.exalla.view

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import sb.core.foundation.SBApplication
import sb.core.view.BaseCoreFragment
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.extensions.runOnUiThread
import sb.exalla.model.Cliente
import sb.exalla.view.menu.MainActivityMenu

open class BaseFragment: BaseCoreFragment() {

    // Set through SBApplication.injectDependencies
    lateinit var authHandler: ExallaAuthHandler

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the view exists first; until it runs, reading authHandler throws
        // because the property is lateinit.
        SBApplication.injectDependencies(this)
    }

    override fun setTitle(title: Int) { activity?.title = getString(title) }

    /**
     * Requires the host to be an AppCompatActivity; the cast is unchecked.
     */
    override fun showToolbar() {
        (activity as AppCompatActivity).supportActionBar?.show()
    }

    override fun hideToolbar() {
        (activity as AppCompatActivity).supportActionBar?.hide()
    }

    fun show(progressBar: ProgressBar?) = runOnUiThread {
        progressBar?.visibility = View.VISIBLE
    }

    fun hide(progressBar: ProgressBar?) = runOnUiThread {
        progressBar?.visibility = View.GONE
    }

    fun show(view: View?) = runOnUiThread { view?.visibility = View.VISIBLE }
    /**
     * With animate set, the view becomes visible when the pop_up animation starts, so the
     * animation plays while it is shown.
     */
    fun show(view: View?, animate: Boolean) {
        if (animate) {
            val fadeIn = AnimationUtils.loadAnimation(context, R.anim.pop_up)
            fadeIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    show(view)
                }

                override fun onAnimationEnd(animation: Animation?) { }

                override fun onAnimationRepeat(animation: Animation?) { }
            })
            runOnUiThread { view?.startAnimation(fadeIn) }
        } else {
            show(view)
        }
    }

    fun hide(view: View?) = runOnUiThread { view?.visibility = View.GONE }
    /**
     * With animate set, GONE is applied only in onAnimationEnd, so pop_down finishes before the
     * view disappears.
     */
    fun hide(view: View?, animate: Boolean) {
        if (animate) {
            val fadeOut = AnimationUtils.loadAnimation(context, R.anim.pop_down)
            fadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) { }

                override fun onAnimationEnd(animation: Animation?) {
                    hide(view)
                }

                override fun onAnimationRepeat(animation: Animation?) { }
            })
            runOnUiThread { view?.startAnimation(fadeOut) }
        } else {
            hide(view)
        }
    }

    /**
     * The dialog's class simple name is used as its fragment tag in childFragmentManager.
     */
    fun show(dialog: DialogFragment) = runOnUiThread {
        dialog.show(childFragmentManager, dialog::class.java.simpleName)
    }

    /**
     * Prefers the "cliente" entry of the logged user's session; if there is no user, session or
     * entry, it falls back to Cliente.getFirst().
     */
    fun getLoggedClient(): Cliente? = authHandler.loggedUser?.session?.get("cliente") as Cliente? ?: Cliente.getFirst()

    open fun changeFragment(fragment: Fragment) {
        // launchWhenResumed holds the swap until this fragment is at least resumed. A null
        // activity makes it a no-op.
        lifecycleScope.launchWhenResumed { (activity as MainActivityMenu?)?.changeFragment(fragment) }
    }

    fun changeFragment(fragment: Fragment, args: Bundle?) {
        lifecycleScope.launchWhenResumed { (activity as MainActivityMenu?)?.changeFragment(fragment, args) }
    }

    fun changeFragment(fragment: Fragment, container: Int, args: Bundle?) {
        lifecycleScope.launchWhenResumed { (activity as MainActivityMenu?)?.changeFragment(fragment, container, args) }
    }

    /**
     * Open so subclasses can change tab navigation; here it calls the same one-argument activity
     * method.
     */
    open fun changeFragmentTab(fragment: Fragment) {
        lifecycleScope.launchWhenResumed { (activity as MainActivityMenu?)?.changeFragment(fragment) }
    }

    fun changeFragment(fragment: Fragment, container: Int) {
        lifecycleScope.launchWhenResumed { (activity as MainActivityMenu?)?.changeFragment(fragment, container) }
    }

    fun removeExtra(key: String) {
        activity?.intent?.removeExtra(key)
    }

    /**
     * Clears the three notification extras from the activity intent so later reads no longer find
     * them.
     */
    fun removeNotificationextras() {
        removeExtra("clickAction")
        removeExtra("storyboard")
        removeExtra("idNotification")
    }

    fun isTabSelected(titleResId: Int): Boolean {
        // Returns false when the activity has no TabLayout with id tabs.
        val tabLayout = activity?.findViewById<TabLayout>(R.id.tabs) ?: return false
        // With no tab selected the position is -1, getTabAt gives null, and the comparison yields
        // false.
        val selectedTab = tabLayout.getTabAt(tabLayout.selectedTabPosition)
        return selectedTab?.contentDescription == getString(titleResId)
    }
}
