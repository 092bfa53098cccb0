/*
 * Shows rows from a SQLite query in a list, with a filter bar, row actions, side buttons on each
 * row and paging that loads more rows on scroll. onCreateView builds the views and, on the first
 * creation only, calls onInit and then loadList with the subclass's select. loadList runs the
 * entity loader in the background and then calls loadLocal on the UI thread, which adds the
 * condition, order and limit to the SQL and swaps the adapter's cursor. filtrar rebuilds the SQL
 * and its bound arguments from a chosen filter and reloads the list. The fields selectAtual,
 * condicaoAtual, argumentosAtuais, limit, offset and ready carry the query state between these
 * calls, and the action and button methods need the adapter, which loadLocal creates.
 */
package sb.core.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import sb.core.R;
import sb.core.bean.SBBean;
import sb.core.foundation.SBApplication;
import sb.core.foundation.support.IncrementalIdGenerator;
import sb.core.foundation.support.IntegerIdGenerator;
import sb.core.util.AsyncRunnable;
import sb.core.view.support.CursorAdapterDefault;
import sb.core.view.support.DumbSelectionValidator;
import sb.core.view.util.SelectionValidator;
import sb.core.view.util.TemplateItem;

@Deprecated
public abstract class BaseListFragment extends BaseFragment implements BarraFiltro.Filtrador, RenderizadorItem {

    private static final String TAG = "BaseListFragment";

    /**
     * Formats Date values that filtrar writes into entity loader filters; the fixed pattern and
     * locale make the text the same on every device.
     */
    private static final SimpleDateFormat universalDateFormatter
            = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMAN);

    /**
     * Null until loadLocal or setDatasource builds it, so the action and button methods can only
     * be called after a first load.
     */
    protected CursorAdapterDefault adapter;
    protected TemplateItem templateItem;
    private BarraFiltro barraFiltro;
    private String selectAtual;
    /**
     * Last condition used by loadLocal, with a leading "and " already removed when WHERE was
     * added; reloadList and onResume reuse it.
     */
    private String condicaoAtual;
    /**
     * Bound arguments passed to rawQuery; filtrar fills them and loadList keeps the values it saw
     * when called.
     */
    private String[] argumentosAtuais;
    /**
     * When true, an empty text filter or an unset date filter sets the limit to 0, so the list
     * starts out empty.
     */
    private boolean emptyByDefault;
    private SQLiteDatabase database;
    private Class<? extends SBBean>[] beanClasses;
    private String orderBy;
    /**
     * Total rows asked of the query, not a page; PagedScrollListener raises it by pageSize and
     * moves offset to the old limit.
     */
    private Integer limit;
    private Integer pageSize;
    private Integer offset = 0;
    private OpcaoItem barraFiltroOpcaoItem;
    protected TextView text;
    private String fonteTexto = "fonts/roboto-light.ttf";
    /**
     * False until the first load finishes; tells a first onCreateView apart from a view rebuilt
     * after the fragment comes back.
     */
    private boolean ready;
    private String[] entityLoaderFilters;
    protected ListView listt;
    private int itemResLayout = R.layout._base_list_item;
    /**
     * Copied from the adapter after onReady so that an adapter built for a new ListView gets the
     * same actions and side buttons.
     */
    private List<AcaoItem> acaoList = new ArrayList<>();
    private List<BotaoItem> botaoLateralList = new ArrayList<>();
    /**
     * Action ids are handed out in order from 0, one for each adicionarAcao call.
     */
    private int acaoIdCounter = 0;
    /**
     * Supplies the ids of side buttons, separate from the action ids.
     */
    private IntegerIdGenerator idGenerator = new IncrementalIdGenerator();
    /**
     * Set by chain and cleared when the fragment is shown again.
     */
    private boolean chainCalled;
    protected ViewGroup pnlLista;

    public BaseListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout._fragment_base_list, container, false);

        text = (TextView) view.findViewById(R.id.base_list_layout_text);
        listt = (ListView) view.findViewById(R.id.list);
        ViewGroup root = (ViewGroup) view.findViewById(R.id.base_list_layout_root);

        // The font is read from the assets path in fonteTexto each time the view is built.
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), fonteTexto);

        text.setTypeface(typeface);
        text.setTextColor(Color.parseColor("#607d8b"));
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the empty-list text is 19dp.
        text.setTextSize(1, 19);

        // Page size defaults to 10 unless setPageSize was called before the view was built.
        if (pageSize == null) {
            setPageSize(10);
        }

        // A new ListView starts with no adapter, so loadLocal sees null and builds an adapter
        // bound to this list instead of the one from a previous view.
        listt.setAdapter(null);

        listt.setOnScrollListener(new PagedScrollListener());

        listt.setClickable(true);
        // The row's id is read from the tag on the holder's left image and passed on as a string;
        // any checked rows are cleared first.
        listt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                clearSelections();
                BaseListFragment.this.onItemClick(parent, view, position,
                        String.valueOf(((CursorAdapterDefault.ViewHolder) view.getTag()).imagemEsquerda.getTag()));
            }
        });

        listt.setLongClickable(false);
        listt.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // On a rebuilt view the existing filter bar is kept, but it is detached from its old
        // parent first, because a view can have only one parent.
        if (ready){
            if (barraFiltro.getView().getParent() != null)
                ((ViewGroup)barraFiltro.getView().getParent()).removeView(barraFiltro.getView());
        }else {
            //inicializacao
            if (database == null) {
                // setDatabase takes priority; otherwise the database comes from the application's
                // container under the key "database".
                database = (SQLiteDatabase) SBApplication.getIocContainer().get("database");
            }

            barraFiltro = new BarraFiltro(getContext(), this, emptyByDefault);
            onInit(savedInstanceState);
        }

        getBarraFiltro().exibirFiltros();
        setTemplateItem(getItemTemplate());

        // No select means the subclass supplies rows itself (for example through setDatasource in
        // onReady), which must leave adapter set because its lists are read next; a first creation
        // loads through loadList; a rebuilt view queries at once with the saved condition.
        if (getSelect() == null) {
            onReady();
            acaoList = adapter.getAcaoList();
            botaoLateralList = adapter.getBotaoItemList();
            getBarraFiltro().exibirFiltros();
            ready = true;
        }
        else if (!ready) {
            loadList(getSelect());
        } else {
            loadLocal(getSelect(), getCondicaoAtual(),
                    orderBy, limit);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume re-runs the current query synchronously, so changes made on other screens
        // show up; a null select skips this.
        String sql = getSelect();
        if (sql != null) {
            loadLocal(sql, getCondicaoAtual(),
                    orderBy, limit);
        }
    }

    @Override
    public void chain(Fragment fragment, String sql) {
        chainCalled = true;
        super.chain(fragment, sql);
    }

    protected void clearSelections() {
        listt.clearChoices();
        listt.deferNotifyDataSetChanged();
    }

    protected void setTemplateItem(String field) {
        templateItem = new TemplateItem(field);
        if (adapter != null) {
            adapter.setTemplate(field);
        }
    }
    /**
     * Same as loadList(select, condicao); kept for older callers.
     */
    @Deprecated
    protected void carregarLista(final String select, final String condicao) {
        loadList(select, condicao,
                beanClasses, entityLoaderFilters);
    }

    protected void loadList(final String select) {
        loadList(select, null,
                beanClasses, entityLoaderFilters);
    }

    protected void loadList(final String select, final String condicao) {
        loadList(select, condicao,
                beanClasses, entityLoaderFilters);
    }

    /**
     * A null select returns at once and leaves all state unchanged; otherwise the select and
     * loader settings are stored so that reloads and paging repeat them.
     */
    protected void loadList(final String select, final String condicao,
                            final Class<? extends SBBean>[] entityLoaderClasses,
                            final String... entityLoaderFilters) {
        Log.d(TAG, " INICIO - carregarLista(String select, String condicao)");
        Log.d(TAG, "antes select: " + select);
        Log.d(TAG, "condicao: " + condicao);
        if (select == null) {
            return;
        }
        selectAtual = select;

        this.beanClasses = entityLoaderClasses;
        this.entityLoaderFilters = entityLoaderFilters;

        Log.d(TAG, "depois select: " + select);

        Log.d(TAG, " MEIO 1 - carregarLista");

        // Captured now so the arguments applied are the ones current when the load was asked for,
        // not any set while the background step runs.
        final String[] argumentos = argumentosAtuais;
        runAsync(new AsyncRunnable() {
            @Override
            public void onBackground(ProgressDialog dialog) throws Exception {
                // The entity loader gets the current limit and offset, so a paged reload fetches
                // the next slice, e.g. offset 10 and limit 20.
                if (getEntityLoader() != null && entityLoaderClasses != null) {
                    getEntityLoader().load(entityLoaderClasses,
                            limit, offset, entityLoaderFilters);
                }
            }

            @Override
            public void onUiThread(Exception exception) {
                // On failure the list is not requeried and the first-load steps below do not run,
                // so ready stays false.
                if (exception != null) {
                    exception.printStackTrace();
                    onLoadListException(exception);
                    return;
                }

                argumentosAtuais = argumentos;
                loadLocal(select, condicao, orderBy, limit);

                // Runs once: onReady can add actions and buttons because loadLocal has just built
                // the adapter, and any filters are applied right away.
                if (!ready) {
                    ready = true;
                    onReady();
                    getBarraFiltro().exibirFiltros();

                    if (getBarraFiltro().temFiltros()) {
                        getBarraFiltro().filtrar();
                    }
                    acaoList = adapter.getAcaoList();
                    botaoLateralList = adapter.getBotaoItemList();
                }
                afterListLoaded();
            }
        });
    }

    /**
     * Example: select "SELECT * FROM t", condicao "and a = ?", orderBy "order by nome", limit 20
     * gives "SELECT * FROM t WHERE a = ? order by nome limit 20". If the select already has "
     * where " or " WHERE ", the condition is appended as given, so it must start with its own
     * "and". orderBy is appended raw and must hold the ORDER BY keywords.
     */
    private void loadLocal(String select, String condicao, String orderBy, Integer limit) {
        if (condicao != null && !"".equals(String.valueOf(condicao).trim())) {
            if (!select.contains(" where ") && !select.contains(" WHERE ")) {
                select += " WHERE";

                // a leading "and " is dropped since the condition follows WHERE directly
                condicao = (condicao.length()>5)? (("and ".equalsIgnoreCase(condicao.trim().substring(0,4))) ? condicao.trim().substring(4) : condicao) : condicao;
            }

            select += " " + condicao;
        }
        // The stored condition is the one with "and " removed, which still fits after the WHERE
        // added to the same select on the next reload.
        condicaoAtual = condicao;

        select += orderBy != null ? " " + orderBy : "";
        select += limit != null ? " limit " + limit : "";
        Cursor cursor = database.rawQuery(select, argumentosAtuais);
        Log.d(TAG, " cursor.getCount() 1 - " + cursor.getCount());

        Log.d(TAG, " MEIO 2 - carregarLista");
        Log.d(TAG, "adapter - " + adapter);

        // The adapter is built only once per ListView; later loads just swap its cursor.
        if (listt.getAdapter() == null) {
            Log.d(TAG, " MEIO 3 - carregarLista(String select, String condicao)");

            adapter = new CursorAdapterDefault(getContext(), cursor, templateItem,
                    BaseListFragment.this, listt, itemResLayout, this);
            adapter.setAcaoList(acaoList);
            adapter.setBotaoItemList(botaoLateralList);
            if (templateItem != null) {
                adapter.setTemplate(templateItem.getTemplate());
            }
            Log.d(TAG, " MEIO 4 - carregarLista(String select, String condicao)");
            listt.setAdapter(adapter);
            Log.d(TAG, " MEIO 5 - carregarLista(String select, String condicao)");
        }
        adapter.changeCursor(cursor);
        Log.d(TAG, " cursor.getCount() 2 - " + cursor.getCount());

        // The empty-list text shows only when the query returns no rows.
        if (cursor.getCount() > 0) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, " FIM - carregarLista(String select, String condicao)");
    }

    /**
     * Same as reloadList; kept for older callers.
     */
    @Deprecated
    protected void recarregarLista() {
        carregarLista(selectAtual, condicaoAtual);
    }

    /**
     * Repeats the last select and condition through the full load path, including the entity
     * loader.
     */
    protected void reloadList() {
        loadList(selectAtual, condicaoAtual);
    }

    /**
     * Called on the UI thread when the background load fails; subclasses can override it to report
     * the error.
     */
    protected void onLoadListException(Exception e) {
        e.printStackTrace();
    }

    /**
     * Each side button gets a new id from idGenerator and the shared click listener; this overload
     * turns a color resource into a color value.
     */
    protected BotaoItem adicionarBotaoLateral(@ColorRes int corFundo, int iconeResId,
                                              CharSequence titulo) {
        return adapter.adicionarBotaoLateral(idGenerator.generate().intValue(), getResources().getColor(corFundo), iconeResId, titulo,
                new BotaoLateralClickListener());
    }

    /**
     * Takes a color value as is, unlike the color resource overloads.
     */
    protected BotaoItem adicionarBotaoLateral(CharSequence titulo, @ColorInt int corFundo, int iconeResId) {
        return adapter.adicionarBotaoLateral(idGenerator.generate().intValue(), corFundo, iconeResId, titulo,
                new BotaoLateralClickListener());
    }

    protected BotaoItem adicionarBotaoLateral(@ColorRes int corFundo, CharSequence titulo) {
        return adapter.adicionarBotaoLateral(idGenerator.generate().intValue(), getResources().getColor(corFundo), titulo,
                new BotaoLateralClickListener());
    }

    protected BotaoItem adicionarBotaoLateral(CharSequence titulo, @ColorInt int corFundo) {
        return adapter.adicionarBotaoLateral(idGenerator.generate().intValue(), corFundo, titulo, new BotaoLateralClickListener());
    }

    protected BotaoItem adicionarBotaoLateral(int corFundo, int iconeResId) {
        return adapter.adicionarBotaoLateral(idGenerator.generate().intValue(), corFundo, iconeResId,
                new BotaoLateralClickListener());
    }

    /**
     * The item's own listener collects the checked rows and passes them to aoSelecionarAcao; the
     * validator decides for which selections the action applies.
     */
    protected AcaoItem adicionarAcao(String titulo, int iconeResId,
                                     SelectionValidator selectionValidator) {
        AcaoItem item = adapter.adicionarAcao(acaoIdCounter++,
                titulo, iconeResId, null, selectionValidator);
        item.setClick(new AcaoItemOnClickListener(item));
        return item;
    }

    /**
     * Uses a validator that puts no limit on the selection.
     */
    protected AcaoItem adicionarAcao(String titulo, int iconeResId) {
        return adicionarAcao(titulo, iconeResId, new DumbSelectionValidator());
    }

    /**
     * The caller's listener handles the click, so aoSelecionarAcao is not called for this action.
     */
    protected void adicionarAcao(String titulo, int iconeResId, View.OnClickListener click) {
        adapter.adicionarAcao(acaoIdCounter++, titulo, iconeResId, click);
    }

    protected void adicionarAcao(String titulo, int iconeResId,
                                 View.OnClickListener click,
                                 SelectionValidator selectionValidator) {
        adapter.adicionarAcao(acaoIdCounter++,
                titulo, iconeResId, click, selectionValidator);
    }

    /**
     * The first filter added also adds one search option to the options; later filters reuse it.
     * The loader filters go through solveFiltersBindings before being stored in the filter bar.
     */
    protected void adicionarFiltro(String titulo, int tipo, String filtro,
                                   Class[] _loaderClasses, String... _loaderFiltros) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search),
                    R.drawable._ic_barra_filtro_search_white_24px);
        }

        barraFiltro.adicionarFiltro(titulo, tipo, filtro,
                _loaderClasses, solveFiltersBindings(Arrays.asList(_loaderFiltros)));
    }

    /**
     * Wraps the single loader class into an array and otherwise works like the array overload.
     */
    protected void adicionarFiltro(String titulo, int tipo,
                                   String filtro, Class _loaderClass,
                                   String... _loaderFiltros) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search),
                    R.drawable._ic_barra_filtro_search_white_24px);
        }

        barraFiltro.adicionarFiltro(titulo, tipo, filtro,
                (Class[]) new Class<?>[]{_loaderClass},
                solveFiltersBindings(Arrays.asList(_loaderFiltros)));
    }

    /**
     * Takes the bindings as a list instead of varargs.
     */
    protected void adicionarFiltro(String titulo, int tipo,
                                   String filtro, Class[] _loaderClasses,
                                   List<String> bindings) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search),
                    R.drawable._ic_barra_filtro_search_white_24px);
        }

        barraFiltro.adicionarFiltro(titulo, tipo, filtro,
                _loaderClasses, solveFiltersBindings(bindings));
    }

    protected void adicionarFiltro(String titulo, int tipo, String filtro,
                                   Class _loaderClass, List<String> bindings) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search),
                    R.drawable._ic_barra_filtro_search_white_24px);
        }

        barraFiltro.adicionarFiltro(titulo, tipo, filtro,
                (Class[]) new Class<?>[]{_loaderClass},
                solveFiltersBindings(bindings));
    }

    /**
     * A filter with no entity loader: filtrar will only requery the local database.
     */
    protected void adicionarFiltro(String titulo, int tipo, String filtro) {
        if (barraFiltroOpcaoItem == null) {
            barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search),
                    R.drawable._ic_barra_filtro_search_white_24px);
        }

        barraFiltro.adicionarFiltro(titulo, tipo, filtro);
    }

    @Override
    public void OnRenderizarItem(CursorAdapterDefault.ViewHolder view, Context context, Cursor cursor) {

    }

    /**
     * Rows are added in the order given and each row must match the columns in campos, or
     * MatrixCursor throws. templateItem must already be set, since its template is read here. The
     * empty-list text is hidden even when no rows are given.
     */
    public void setDatasource(String[] campos, Object[]... dados) {
        MatrixCursor mc = new MatrixCursor(campos);
        for (Object[] d : dados) {
            mc.addRow(d);
        }
        if (adapter == null) {
            adapter = new CursorAdapterDefault(getContext(), mc, templateItem,
                    BaseListFragment.this, listt, itemResLayout, this);
            adapter.setTemplate(templateItem.getTemplate());
            listt.setAdapter(adapter);
        } else {
            adapter.setTemplate(templateItem.getTemplate());
            adapter.changeCursor(mc);
        }

        text.setVisibility(View.GONE);
    }

    /**
     * Called after every successful load, the first one included; empty by default.
     */
    protected void afterListLoaded() {

    }

    @Override
    public void onPause() {
        super.onPause();

        // The adapter's own pause step runs on every pause.
        if (adapter != null) {
            adapter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The cursor held at this point is closed here on destroy.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
        super.onDestroy();
    }

    protected abstract void onInit(Bundle savedInstanceState);

    protected abstract String getSelect();

    protected abstract void onReady();

    protected abstract String getItemTemplate();

    protected void onItemClick(AdapterView<?> parent, View view, int position, String id) {

    }

    /**
     * Obrigar usuário a selecionar um tipo de Bean que será carregado?
     */
    @Override
    protected Class<? extends SBBean>[] asBeanClassArray(Class... classes) {
        return classes;
    }

    /**
     * Shared by every side button; the button's grandparent view carries the row's ViewHolder and
     * the button's own tag carries its BotaoItem.
     */
    private class BotaoLateralClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            CursorAdapterDefault.ViewHolder holder = ((CursorAdapterDefault.ViewHolder) ((View) view.getParent().getParent())
                    .getTag());
            BotaoItem btn = ((BotaoItem) view.getTag());

            // The row id passed on is the tag of the row's left image, as a string.
            aoSelecionarBotaoLateral(holder, btn,
                    String.valueOf(holder.imagemEsquerda.getTag()));
        }

    }

    protected void aoSelecionarBotaoLateral(CursorAdapterDefault.ViewHolder cardView,
                                            BotaoItem botaoLateral, Object uid) {
    }

    public BarraFiltro getBarraFiltro() {
        return barraFiltro;
    }

    @Override
    public void filtrar(Filtro filtro, Map<String, String> mapBindings, Object[] valores) {
        // Type 1 with an empty first value or type 3 with a null first value, with emptyByDefault
        // set, queries with limit 0; any other case shows the first page. Paging restarts at
        // offset 0 either way.
        if (((filtro.tipo == 1 && "".equals(valores[0]))
                || (filtro.tipo == 3 && valores[0] == null))
                && emptyByDefault) {
            setLimit(0);
        } else {
            setLimit(pageSize);
        }
        offset = 0;

        // With no select loaded yet only the limit and offset change.
        if (selectAtual == null) {
            return;
        }

        Log.d(TAG, " INICIO - filtrar(Filtro filtro, Object[] valores)");

        String sql = selectAtual;
        String where = "";
        if (filtro.where != null) where = filtro.where;
        List<Object> argumentos = new ArrayList<Object>(Arrays.asList(valores));
        // Each non-null binding ":key" is written into the SQL as literal text, added to the
        // arguments and turned into a positional marker in the condition. Example: valores ["ana"]
        // and binding empresa=7 give arguments ["ana","7"], and ":empresa" in the condition
        // becomes "%2$s".
        for (Map.Entry<String, String> atual : mapBindings.entrySet()) {
            Log.d(TAG, "parametro: " + atual.getKey() + " valor: " + atual.getValue());
            String valorParam = atual.getValue();
            if (valorParam == null){
                continue;
            }
            // quoteReplacement keeps "$" and "\" in the value from being read as group references.
            sql = sql.replaceAll(":" + atual.getKey(), Matcher.quoteReplacement(valorParam));
            argumentos.add(valorParam);
            where = where.replaceAll(":" + atual.getKey(), "%" + argumentos.size() + "\\$s");
        }

        Log.d(TAG, " MEIO - filtrar(Filtro filtro, Object[] valores)");
        // the values go to the query as bound arguments
        List<String> ligados = new ArrayList<String>();
        where = Filtro.ligar(where, argumentos, ligados);
        // The bound values built by Filtro.ligar become the arguments used by the next rawQuery.
        argumentosAtuais = ligados.toArray(new String[0]);
        Log.d(TAG, String.format("sql: %s filtro: %s", sql, where));
        for (int i = 0; i < valores.length; i++) {
            Log.d(TAG, "valores[" + i + "]: " + valores[i]);
        }
        // Filters without loader classes only requery the local database; otherwise the loader
        // filters are filled in first.
        if (filtro.entityLoaderClasses == null) {
            loadList(sql, where);
        } else {
            String[] lFiltros = new String[filtro.entityLoaderFilters.length];
            for (int i = 0; i < filtro.entityLoaderFilters.length; i++) {
                String lFiltro = filtro.entityLoaderFilters[i];
                StringBuilder builder = new StringBuilder();
                int index = 0;
                // Each "%d" marker takes valores[d], with a Date written as a quoted universal
                // date and "%%" giving "%". Only one character after "%" is read, so indexes run 0
                // to 9. Example: "nome like %0" with valores[0] "ana" gives "nome like ana".
                while ((index = lFiltro.indexOf("%")) != -1) {
                    //pegando o que estava antes do marcador
                    builder.append(lFiltro, 0, index);
                    int start = index + 1;
                    int end = index + 2;
                    String key = lFiltro.substring(start, end);
                    if (key.equals("%")) {
                        builder.append("%");
                    } else {
                        Object objValor = valores[Integer.parseInt(key)];
                        if (objValor instanceof Date) {
                            objValor = "'" + universalDateFormatter.format((Date) objValor) + "'";
                        }
                        builder.append(objValor);
                    }
                    //pegando o resto da string
                    lFiltro = lFiltro.substring(end);
                }
                builder.append(lFiltro);
                lFiltros[i] = builder.toString();
            }
            loadList(sql, where,
                    asBeanClassArray(filtro.entityLoaderClasses),
                    lFiltros);
        }

        Log.d(TAG, " FIM - filtrar(Filtro filtro, Object[] valores)");
    }

    @Override
    protected void aoSelecionarOpcao(OpcaoItem opcao) {
        super.aoSelecionarOpcao(opcao);
        // Only the search option added by adicionarFiltro shows the filter bar; other options are
        // left to the superclass.
        if (opcao == barraFiltroOpcaoItem) {
            barraFiltro.exibirFiltros();
            adapter.showFilterBar(barraFiltro);
        }
    }

    /**
     * Passes on only the first checked view and tag, so at least one row must be checked.
     */
    protected void aoSelecionarAcao(AcaoItem item, List<View> views, List<Object> tags) {
        aoSelecionarAcao(item, views.get(0), tags.get(0));
    }

    /**
     * Empty by default; subclasses react to the action here with the row's view and id.
     */
    protected void aoSelecionarAcao(AcaoItem item, View view, Object uid) {
    }

    public class AcaoItemOnClickListener implements View.OnClickListener {

        private AcaoItem acaoItem;

        public AcaoItemOnClickListener(AcaoItem acaoItem) {
            this.acaoItem = acaoItem;
        }

        @Override
        public void onClick(View v) {
            List<View> views = new ArrayList<>();
            List<Object> tags = new ArrayList<>();

            // Every key in the checked array is taken, including those whose value is false. A
            // position is turned into a child index by subtracting the first visible position, so
            // only rows on screen have views.
            SparseBooleanArray checked = listt.getCheckedItemPositions();
            for (int i = 0; i < checked.size(); i++) {
                View v1 = listt.getChildAt(checked.keyAt(i) - listt.getFirstVisiblePosition());
                views.add(v1);
                tags.add(((CursorAdapterDefault.ViewHolder) v1.getTag()).imagemEsquerda.getTag());
            }
            aoSelecionarAcao(acaoItem, views, tags);
        }

    }

    /**
     * Stored for the next loadList or reloadList; they are not applied at once.
     */
    public void setEntityLoaderParams(Class _bean, String... entityLoaderFilters) {
        this.beanClasses = asBeanClassArray(_bean);
        this.entityLoaderFilters = entityLoaderFilters;
    }

    public void setEntityLoaderParams(Class[] _beans, String... entityLoaderFilters) {
        this.beanClasses = asBeanClassArray(_beans);
        this.entityLoaderFilters = entityLoaderFilters;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setEmptyByDefault(boolean emptyByDefault) {
        this.emptyByDefault = emptyByDefault;
    }

    /**
     * Needs the view built, since it acts on the ListView directly.
     */
    public void setItemClickable(boolean clickable) {
        listt.setClickable(clickable);
    }

    public void setItemResourceLayout(@LayoutRes int itemResLayout) {
        this.itemResLayout = itemResLayout;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    protected String getCondicaoAtual() {
        return condicaoAtual;
    }

    public class PagedScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // More rows are fetched only when the list holds a whole number of pages and its
                // last row is fully visible. Example: pageSize 10, limit 10 and 10 rows give
                // offset 10 and limit 20; 13 rows do not, since 13 % 10 is not 0. No paging
                // happens while limit is null.
                if (limit != null && pageSize != null
                        && listt.getAdapter().getCount() % pageSize == 0
                        && listt.getLastVisiblePosition() == listt.getAdapter().getCount() - 1
                        && listt.getChildAt(listt.getChildCount() - 1).getBottom() <= listt.getHeight()) {
                    offset = limit;
                    setLimit(limit + pageSize);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadList();
                        }
                    });
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again clears the flag set by chain.
        if (!hidden){
            chainCalled = false;
        }
    }
}
