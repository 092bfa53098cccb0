package sb.core.view;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import sb.core.R;
import sb.core.view.support.BarraFiltroActionProvider;

/**
 * Fragmento base para exibição de fragmentos que podem ser filtrados usando
 * uma barra de ferramentas específicas.
 *
 * @see BaseFragment
 * @see BarraFiltro
 *
 */
abstract public class BaseFilteredFragment extends BaseFragment implements BarraFiltro.Filtrador {
    // =========================================================================
    // Atributos
    // =========================================================================
    private OpcaoItem barraFiltroOpcaoItem;
    private ActionMode actionMode;
    private BarraFiltro barraFiltro;
    /**
     * This is read only once, when barraFiltro is built in onCreate.
     */
    private boolean emptyByDefault;
    /**
     * The default callback records the menu and clears actionMode on close. Any replacement takes
     * effect on the next showFilterBar.
     */
    private ActionMode.Callback actionModeCallback = new DefaultActionModeCallback();
    private Menu contextualMenu;


    // =========================================================================
    // Métodos Fragment
    // =========================================================================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        barraFiltro = new BarraFiltro(getContext(), this, emptyByDefault);
    }

    // =========================================================================
    // Métodos de apoio
    // =========================================================================

    /**
     * Mostrar barra filtro.
     */
    public void showFilterBar() {
        // startActionMode runs the callback's onCreateActionMode before it returns, and that is
        // the only place contextualMenu is set. A callback passed to setActionModeCallback must
        // call setContextualMenu(menu) there, or the clear() below fails on a null menu.
        actionMode = getActivity().startActionMode(actionModeCallback);
        // Clearing first keeps repeated calls from stacking a second filter item onto the menu.
        contextualMenu.clear();
        // Item id and order are both 12, and the title is empty because the action provider
        // supplies the whole view.
        MenuItem menuItem = contextualMenu.add(0, 12, 12, "");
        menuItem.setActionProvider(new BarraFiltroActionProvider(getContext(),barraFiltro));
        // ALWAYS keeps the filter bar in the contextual bar itself instead of the overflow menu.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Ocultar barra filtro.
     */
    public void hideFilterBar() {
        // finish() ends up in onDestroyActionMode, which clears actionMode. Calling this with no
        // bar open does nothing.
        if (actionMode != null) actionMode.finish();
    }

    /**
     * Adicionar filtro às opcoes da barra de filtro, caso não exista, um objeto de {@link OpcaoItem}
     * para exibir o item de exibição da caixa de filtro é adicionado as opções da janela atual.
     *
     * @param identificadorGrupo o identificador do grupo
     * @param tipo               o tipo do filtro
     * @param hint               as dicas de busca
     * @param dao                as classes de dao como {@link sb.core.dados.dao.BaseDao} para realizar a busca.
     * @param chaves             as _das colunas a serem utilizadas na busca
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final int tipo,
                                   final String hint, final Class[] dao,
                                   final String... chaves) {
        // The search option is added to the window once, on the first filter of any kind. Every
        // later call reuses it, so aoSelecionarOpcao keeps matching the same object.
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable._ic_barra_filtro_search_white_24px);
        }
        // An empty chaves varargs becomes an empty list here, not null.
        barraFiltro.adicionarFiltro(identificadorGrupo, tipo, hint, dao, solveFiltersBindings(Arrays.asList(chaves)));
    }

    /**
     * Adicionar filtro às opcoes da barra de filtro, caso não exista, um objeto de {@link OpcaoItem}
     * para exibir o item de exibição da caixa de filtro é adicionado as opções da janela atual.
     *
     * @param identificadorGrupo o identificador do grupo
     * @param tipo               o tipo do filtro
     * @param hint               as dicas de busca
     * @param dao                a classe de dao como {@link sb.core.dados.dao.BaseDao} para realizar a busca.
     * @param chaves             as _das colunas a serem utilizadas na busca
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final int tipo,
                                   final String hint, final Class dao,
                                   final String... chaves) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable._ic_barra_filtro_search_white_24px);
        }
        barraFiltro.adicionarFiltro(identificadorGrupo, tipo, hint, new Class[]{dao}, solveFiltersBindings(Arrays.asList(chaves)));
    }

    /**
     * Adicionar filtro às opcoes da barra de filtro, caso não exista, um objeto de {@link OpcaoItem}
     * para exibir o item de exibição da caixa de filtro é adicionado as opções da janela atual.
     *
     * @param identificadorGrupo o identificador do grupo
     * @param tipo               o tipo do filtro
     * @param hint               as dicas de busca
     * @param dao                as classes de dao como {@link sb.core.dados.dao.BaseDao} para realizar a busca.
     * @param chaves             as _das colunas a serem utilizadas na busca
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final int tipo,
                                   final String hint, final Class[] dao,
                                   final List<String> chaves) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable._ic_barra_filtro_search_white_24px);
        }
        // The keys go through solveFiltersBindings before reaching the filter bar, the same as in
        // the varargs overloads.
        barraFiltro.adicionarFiltro(identificadorGrupo, tipo, hint, dao, solveFiltersBindings(chaves));
    }

    /**
     * Adicionar filtro às opcoes da barra de filtro, caso não exista, um objeto de {@link OpcaoItem}
     * para exibir o item de exibição da caixa de filtro é adicionado as opções da janela atual.
     *
     * @param identificadorGrupo o identificador do grupo
     * @param tipo               o tipo do filtro
     * @param hint               as dicas de busca
     * @param dao                a classe de dao como {@link sb.core.dados.dao.BaseDao} para realizar a busca.
     * @param chaves             as _das colunas a serem utilizadas na busca
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final int tipo,
                                   final String hint, final Class dao,
                                   final List<String> chaves) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable._ic_barra_filtro_search_white_24px);
        }
        barraFiltro.adicionarFiltro(identificadorGrupo, tipo, hint, new Class[]{dao}, solveFiltersBindings(chaves));
    }

    /**
     * Adicionar filtro às opcoes da barra de filtro, caso não exista, um objeto de {@link OpcaoItem}
     * para exibir o item de exibição da caixa de filtro é adicionado as opções da janela atual.
     *
     * @param identificadorGrupo o identificador do grupo
     * @param tipo               o tipo do filtro
     * @param hint               as dicas de busca
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final int tipo,
                                   final String hint) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable._ic_barra_filtro_search_white_24px);
        }
        // With no DAO or keys this filter carries only group, type and hint.
        barraFiltro.adicionarFiltro(identificadorGrupo, tipo, hint);
    }

    /**
     * Adicionar filtro de filtro exclusivo às opcoes da barra de filtro, caso não exista, um objeto
     * de {@link OpcaoItem} para exibir a caixa de filtro é adicionado as opções da janela atual.
     *
     * @param identificadorGrupo   the grupo id
     * @param filtroItemIdentificador the filtro item id
     * @param filtroItemHint          the filtro item hint
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final String filtroItemIdentificador,
                                   final String filtroItemHint) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable._ic_barra_filtro_search_white_24px);
        }
        // This is the single-choice variant with no DAO or keys attached.
        barraFiltro.adicionarFiltroEscolhaUnica(identificadorGrupo, filtroItemIdentificador, filtroItemHint);
    }

    /**
     * Adicionar filtro exclusivo, pré definido, às opcoes da barra de filtro, caso não exista, um
     * objeto de {@link OpcaoItem} para exibir a caixa de filtro é adicionado às opções da janela atual.
     *
     * @param identificadorGrupo o identificador do grupo
     * @param filtroItemIdentificador o identificador do item de filtro
     * @param filtroItemHint the filtro item hint
     * @param dao the dao
     * @param chaves    as _das colunas a serem utilizadas na busca
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final String filtroItemIdentificador,
                                   final String filtroItemHint, final Class[] dao,
                                   final String... chaves) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable._ic_barra_filtro_search_white_24px);
        }
        // Single-choice filters get the keys exactly as given, while typed filters pass them
        // through solveFiltersBindings first.
        barraFiltro.adicionarFiltroEscolhaUnica(identificadorGrupo, filtroItemIdentificador, filtroItemHint, dao, chaves);
    }

    /**
     * Adicionar filtro exclusivo, pré definido, às opcoes da barra de filtro, caso não exista, um
     * objeto de {@link OpcaoItem} para exibir a caixa de filtro é adicionado às opções da janela atual.
     *
     * @param identificadorGrupo      o identificador do grupo
     * @param filtroItemIdentificador o identificador do item de filtro
     * @param filtroItemHint          the filtro item hint
     * @param dao                     a classe de dao que será utilizada como base no filtro
     * @param chaves                  as _das colunas a serem utilizadas na busca
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final String filtroItemIdentificador,
                                   final String filtroItemHint, final Class dao,
                                   final String... chaves) {
        // The single DAO class is wrapped in a one-element array so the Class[] overload does the
        // work.
        adicionarFiltro(identificadorGrupo, filtroItemIdentificador, filtroItemHint, new Class[]{dao}, chaves);
    }

    /**
     * Adicionar filtro exclusivo, pré definido, às opcoes da barra de filtro, caso não exista, um
     * objeto de {@link OpcaoItem} para exibir a caixa de filtro é adicionado às opções da janela atual.
     *
     * @param identificadorGrupo the identificador grupo
     * @param filtroItemIdentificador the identificador item filtro
     * @param filtroItemHint          the filtro item hint
     * @param dao                     as classes de dao como {@link sb.core.dados.dao.BaseDao}
     *                                para realizar a busca.
     * @param chaves                  as _das colunas a serem utilizadas na busca
     */
    protected void adicionarFiltro(final String identificadorGrupo, final String filtroItemIdentificador,
                                   final String filtroItemHint, final Class[] dao,
                                   final List<String> chaves) {
        // A null chaves list fails here at toArray. The call then takes the varargs overload, so
        // the search option is still added only once.
        adicionarFiltro(identificadorGrupo, filtroItemIdentificador, filtroItemHint,
                dao, chaves.toArray(new String[chaves.size()]));
    }

    /**
     * Adicionar filtro exclusivo, pré definido, às opcoes da barra de filtro, caso não exista, um
     * objeto de {@link OpcaoItem} para exibir a caixa de filtro é adicionado às opções da janela atual.
     *
     * @param identificadorGrupo the identificador grupo
     * @param filtroItemIdentificador the identificador item filtro
     * @param filtroItemHint          the filtro item hint
     * @param dao                     a classe de dao como {@link sb.core.dados.dao.BaseDao}
     *                                para realizar a busca.
     * @param chaves                  as _das colunas a serem utilizadas na busca
     */
    protected void adicionarFiltro(final String identificadorGrupo, final String filtroItemIdentificador,
                                   final String filtroItemHint, final Class dao,
                                   final List<String> chaves) {
        adicionarFiltro(identificadorGrupo, filtroItemIdentificador, filtroItemHint,
                new Class[]{dao}, chaves.toArray(new String[chaves.size()]));
    }

    /**
     * Adicionar filtro função, pré definido às opcoes da barra de filtro, caso não exista, um objeto de {@link OpcaoItem} para exibir
     * a caixa de filtro é adicionado as opções da janela atual.
     *
     * @param identificadorGrupo as opções do grupo
     * @param filtroItemIdentificador the filtro item id
     * @param onClickListener         the on click listener
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final String filtroItemIdentificador,
                                   final View.OnClickListener onClickListener) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable._ic_barra_filtro_search_white_24px);
        }
        // The listener is handed to the filter bar together with the group and item identifiers.
        barraFiltro.adicionarFiltroFuncao(identificadorGrupo, filtroItemIdentificador, onClickListener);
    }

    /**
     * Adicionar filtro função, pré definido às opcoes da barra de filtro, caso não exista, um objeto de {@link OpcaoItem} para exibir
     * a caixa de filtro é adicionado as opções da janela atual.
     *
     * @param identificadorGrupo    as opções do grupo
     * @param filtroItemIdentificador the filtro item id
     * @param onClickListener         the on click listener
     * @param dao                     as classes de dao como {@link sb.core.dados.dao.BaseDao} para realizar a busca.
     * @param chaves                  as _das colunas a serem utilizadas na busca
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final String filtroItemIdentificador,
                                   final View.OnClickListener onClickListener, final Class[] dao,
                                   final String... chaves) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable._ic_barra_filtro_search_white_24px);
        }
        barraFiltro.adicionarFiltroFuncao(identificadorGrupo, filtroItemIdentificador, onClickListener, dao, chaves);
    }

    /**
     * Adicionar filtro função, pré definido às opcoes da barra de filtro, caso não exista, um objeto de
     * {@link OpcaoItem} para exibir a caixa de filtro é adicionado às opções da janela atual.
     *
     * @param identificadorGrupo    as opções do grupo
     * @param filtroItemIdentificador the filtro item id
     * @param onClickListener         the on click listener
     * @param dao                     a classe de dao como {@link sb.core.dados.dao.BaseDao} para realizar a busca.
     * @param chaves                  as _das colunas a serem utilizadas na busca
     */
    @SuppressWarnings("ConstantConditions")
    protected void adicionarFiltro(final String identificadorGrupo, final String filtroItemIdentificador,
                                   final View.OnClickListener onClickListener, final Class dao,
                                   final String... chaves) {
        // The single DAO class is wrapped in a one-element array so the Class[] overload does the
        // work.
        adicionarFiltro(identificadorGrupo, filtroItemIdentificador, onClickListener, new Class[]{dao}, chaves);
    }

    /**
     * Adicionar filtro função, pré definido às opcoes da barra de filtro, caso não exista, um objeto de
     * {@link OpcaoItem} para exibir a caixa de filtro é adicionado às opções da janela atual.
     *
     * @param identificadorGrupo the identificador grupo
     * @param itemId             the item id
     * @param onClickListener    the on click listener
     * @param dao                as classes de dao como {@link sb.core.dados.dao.BaseDao} para realizar a busca.
     * @param chaves             as _das colunas a serem utilizadas na busca
     */
    protected void adicionarFiltro(final String identificadorGrupo, final String itemId,
                                   final View.OnClickListener onClickListener,
                                   final Class[] dao, final List<String> chaves) {
        adicionarFiltro(identificadorGrupo, itemId, onClickListener, dao,
                chaves.toArray(new String[chaves.size()]));
    }

    /**
     * Adicionar filtro função, pré definido às opcoes da barra de filtro, caso não exista, um objeto de
     * {@link OpcaoItem} para exibir a caixa de filtro é adicionado às opções da janela atual.
     *
     * @param identificadorGrupo the identificador grupo
     * @param itemId             the item id
     * @param onClickListener    the on click listener
     * @param dao                a classe de dao como {@link sb.core.dados.dao.BaseDao} para realizar a busca.
     * @param chaves             as _das colunas a serem utilizadas na busca
     */
    protected void adicionarFiltro(final String identificadorGrupo, final String itemId,
                                   final View.OnClickListener onClickListener,
                                   final Class dao, final List<String> chaves) {
        adicionarFiltro(identificadorGrupo, itemId, onClickListener, new Class[]{dao},
                chaves.toArray(new String[chaves.size()]));
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void aoSelecionarOpcao(OpcaoItem opcaoItem) {
        // Super runs first so the base handling applies to every option, including the search one.
        super.aoSelecionarOpcao(opcaoItem);
        // This is an identity comparison against the single search option created lazily by
        // adicionarFiltro. Other options only get the base handling from super.
        if (opcaoItem == barraFiltroOpcaoItem) {
            // The filters are displayed before the contextual bar holding the filter view is
            // opened.
            barraFiltro.exibirFiltros();
            showFilterBar();
        }
    }

    @Override
    public void chain(Fragment fragment, String tag) {
        // The filter bar is closed before another fragment takes this one's place, so it does not
        // stay on screen over it.
        if (actionMode != null) actionMode.finish();
        super.chain(fragment, tag);
    }

    @Override
    public void onStop() {
        // The filter bar is closed when the fragment stops. This happens before super.onStop so
        // the base class sees the bar already closed.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onStop();
    }

    /**
     * The replacement must call setContextualMenu(menu) in onCreateActionMode, because
     * showFilterBar uses that menu right after starting the mode.
     */
    public void setActionModeCallback(ActionMode.Callback actionModeCallback) {
        this.actionModeCallback = actionModeCallback;
    }

    public void setContextualMenu(Menu contextualMenu) {
        this.contextualMenu = contextualMenu;
    }

    public Menu getContextualMenu() {
        return contextualMenu;
    }

    /**
     * This is null until onCreate has run.
     */
    public BarraFiltro getBarraFiltro() {
        return barraFiltro;
    }

    /**
     * This must be set before onCreate. After that the existing filter bar keeps the value it was
     * built with.
     */
    public void setEmptyByDefault(boolean emptyByDefault) {
        this.emptyByDefault = emptyByDefault;
    }

    public boolean isEmptyByDefault() {
        return emptyByDefault;
    }

    /**
     * Overrides must call super so the filter bar receives the database. Calling this before
     * onCreate fails because barraFiltro is still null.
     */
    @CallSuper
    public void setDatabase(SQLiteDatabase database) {
        barraFiltro.setDatabase(database);
    }


    // =========================================================================
    // Classes e enums
    // =========================================================================
    private class DefaultActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The menu is stored here, while the mode is starting, so showFilterBar can fill it as
            // soon as startActionMode returns.
            setContextualMenu(menu);
            // Returning false would cancel the mode, making startActionMode return null and
            // leaving contextualMenu unset.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed here; showFilterBar fills it
            // directly instead.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No contextual item click is handled here; the filter bar's view handles its own
            // input.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Dropping the reference lets hideFilterBar, chain and onStop skip finish() once the
            // bar has closed by any route, including the user dismissing it.
            actionMode = null;
        }
    }
}
