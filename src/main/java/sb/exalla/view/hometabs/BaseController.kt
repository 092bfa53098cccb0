/*
 * Base fragment for the home tabs. It inflates a shared layout with a content container and a
 * centered progress bar, and turns on the options menu. addFragmentTab puts a fragment into this
 * controller's own child manager, while changeFragmentTab replaces the content through the parent
 * fragment's child manager. Both wait until the fragment is resumed and push the change onto the
 * back stack. search ties a SearchView to a product query whose result opens a
 * ProdutosCatalogoFragment.
 */
package sb.exalla.view.hometabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import sb.exalla.R
import sb.exalla.extensions.runOnUiThread
import sb.exalla.model.Grupo
import sb.exalla.model.Produto
import sb.exalla.model.SubGrupo
import sb.exalla.utils.SearchViewUtils
import sb.exalla.view.BaseFragment
import sb.exalla.view.adapters.ListaProdutoRecyclerAdapter
import sb.exalla.view.produto.ProdutosCatalogoFragment

/**
 * Parent de todos os controllers das abas principais
 * Funções compartilhadas :
 * 1- changeFragmentTab
 * 2- addFragmentTab
 * 3- onBackPressed
 * 4- search
 * 5- show/hide ProgressBar
 */

open class BaseController : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_controller_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Sets the arguments before the transaction is queued, so the fragment has them when it is
     * created.
     */
    fun changeFragmentTab(fragment: Fragment, args: Bundle) {
        fragment.arguments = args
        changeFragmentTab(fragment)
    }

    open fun showProgressBar() {
        // view!! throws if this is called before onCreateView or after the view is destroyed.
        show(view!!.findViewById<LinearLayout>(R.id.centerProgressBarContainer))
    }

    open fun hideProgressBar() {
        hide(view!!.findViewById<LinearLayout>(R.id.centerProgressBarContainer))
    }

    override fun changeFragmentTab(fragment: Fragment) {
        // launchWhenResumed holds the commit until the controller is resumed. If parentFragment is
        // null, no transaction is made.
        lifecycleScope.launchWhenResumed {
            //arquitetura: Activity -> Fragment -> ChildFragments
            parentFragment?.childFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.content_fragment, fragment, fragment.javaClass.simpleName)
                ?.also {
                    // The class simple name serves as both tag and back-stack name, so two
                    // fragments of the same class share it.
                    it.addToBackStack(fragment.javaClass.simpleName)
                    it.commit()
                }
        }
    }

    fun addFragmentTab(fragment: Fragment) {
        lifecycleScope.launchWhenResumed {
            // Uses this controller's own child manager, so the first fragment of each tab lives
            // inside the controller.
            childFragmentManager
                .beginTransaction()
                .replace(R.id.content_fragment,fragment, fragment.javaClass.simpleName)
                .also {
                    it.addToBackStack(fragment.javaClass.simpleName)
                    it.commit()
                }
        }
    }

    override fun onBackPressed() {
        runOnUiThread {
            val fragmentManager = childFragmentManager
            // With a single entry left (the root added by addFragmentTab), popping would empty the
            // tab, so the first child handles back instead. The cast throws if there are no
            // children or the first one is not a BaseFragment.
            if (fragmentManager.backStackEntryCount > 1)
                fragmentManager.popBackStack()
            else
                (fragmentManager.fragments[0] as BaseFragment).onBackPressed()
        }
    }

    fun search(menuItem: MenuItem) {
        val searchView = menuItem.actionView as SearchView
        searchView.queryHint = menuItem.title // o app:queryHint do menu não chega à SearchView criada pelo actionViewClass
        val currentActivity = requireActivity()
        // Both click callbacks do nothing; the adapter only serves as an argument to
        // SearchViewUtils.
        val adapter = ListaProdutoRecyclerAdapter(
                currentActivity,
                { produto, fotoPos, pageNumber -> },
                { produto -> })

        // The first lambda starts a query, the second handles its result, and the third only hides
        // the progress bar and re-enables the view.
        searchView.setOnQueryTextListener(SearchViewUtils(
                currentActivity,
                adapter,
                arrayListOf(Produto()),
                context?.resources?.getStringArray(R.array.searchViewFields)?.toList() ?: listOf(),
                true,
                { query ->
                    showProgressBar()
                    // Disabling the SearchView blocks new queries while one is loading; both later
                    // callbacks enable it again.
                    activity?.runOnUiThread { SearchViewUtils.disableSearchView(searchView) }
                    // The filter string is built from the query text, so "leite" becomes
                    // "descricao=leite".
                    loadEntity(arrayOf(Produto::class.java), 100, 0, "descricao=$query")
                },
                { result ->
                    hideProgressBar()
                    activity?.runOnUiThread { SearchViewUtils.enableSearchView(searchView) }
                    // An empty Grupo and SubGrupo go with the result; the fragment is shown
                    // through the parent's manager, like any changeFragmentTab call.
                    changeFragmentTab(ProdutosCatalogoFragment(), Bundle().apply {
                        putSerializable("grupo", Grupo())
                        putSerializable("subgrupo", SubGrupo())
                        putSerializable("produtosFiltrados", result)
                    })
                },
                {
                    activity?.runOnUiThread {
                        hideProgressBar()
                        SearchViewUtils.enableSearchView(searchView)
                    }
                }).queryListener)
        SearchViewUtils.configureView(searchView)
    }
}
