/*
 * Shows the rows of a SQLite query in a RecyclerView, either as a linear list or as a grid of
 * cards or tiles. Subclasses supply the SQL through getSelect, the item template, and the onInit
 * and onReady hooks. onViewCreated builds the adapter and then calls loadCollection. That method
 * can run the entity loader in the background, and then loadLocal builds the final SQL on the UI
 * thread and swaps the resulting cursor into the adapter. Filtering and paging rewrite the shared
 * query state (selectAtual, condicaoAtual, argumentosAtuais, limit, offset) and reload through the
 * same path.
 */
package sb.core.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import sb.core.util.AsyncRunnable;
import sb.core.view.support.DumbSelectionValidator;
import sb.core.view.support.ItemOffsetDecoration;
import sb.core.view.util.CardItemAdapter;
import sb.core.view.util.ChoiceMode;
import sb.core.view.util.CollectionAdapter;
import sb.core.view.util.CollectionItemHolder;
import sb.core.view.util.CollectionItemRenderer;
import sb.core.view.util.CursorCollectionAdapter;
import sb.core.view.util.ListItemAdapter;
import sb.core.view.util.SelectionValidator;
import sb.core.view.util.TemplateItem;

/**
 * Implements CollectionItemRenderer because both adapters are given this fragment as their
 * renderer, so onItemRendering is the per-row hook subclasses can override.
 */
public abstract class BaseCollectionFragment extends BaseFilteredFragment implements CollectionItemRenderer {
    private   static final String TAG                  = BaseCollectionFragment.class.getSimpleName();
    protected        RecyclerView recyclerView         ;
                     TextView     mensagem_lista_vazia;
    /**
     * The pattern is SQLite's text datetime form with milliseconds. A fixed locale keeps the
     * digits independent of the device locale. Only Date values bound into entity-loader filters
     * in filtrar are formatted with it.
     */
    private static final SimpleDateFormat universalDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMAN); //standard sqlite dateformat

    private SwipeRefreshLayout        swipeRefreshLayout       ;
    /**
     * Created only in initRecyclerView, which runs from onViewCreated. adicionarAcao, loadLocal
     * and setDatasource dereference it, so they must not run before the view exists.
     */
    private CursorCollectionAdapter   adapter                  ;
    /**
     * Kept between calls so that the one- and two-argument loadCollection overloads reuse the last
     * entity-loader beans and filters.
     */
    private String[]                  entityLoaderFilters      ;
    private Class<? extends SBBean>[] beanClasses              ;

    private String fonteTexto = "fonts/roboto-light.ttf";
    private SQLiteDatabase database ;

    private String LOG = BaseCollectionFragment.class.getSimpleName();
    ItemOffsetDecoration actualItemDecoration;
    /**
     * Read by initRecyclerView, so a change only takes effect the next time the view is created.
     */
    private CollectionType      collectionType         = CollectionType.SIMPLE_LIST;

    protected abstract String getSelect();
    protected abstract String getItemTemplate();
    protected abstract void onReady();
    protected abstract void onInit(Bundle args);

    /**
     * False until the first successful load. It decides whether onInit runs, and whether
     * onViewCreated does a full load or only a local re-query.
     */
    private boolean ready;
    /**
     * These three fields hold the last condition, the last bound arguments, and the last select
     * with bindings solved but without condition, group, order or limit. reloadLocal,
     * reloadCollection and filtrar rebuild from them.
     */
    private String condicaoAtual;
    private String[] argumentosAtuais;
    private String selectAtual  ;
    private String orderBy      ;
    private String groupBy      ;

    private ChoiceMode          choiceMode         = ChoiceMode.SINGLE_SELECTION;
    private Integer             itemResLayout                                   ;
    private Integer             itemContentResLayout = R.layout._base_collection_tile_item_content;
    private Integer             layoutOffset         = R.dimen.frontLayoutMargin   ;
    /**
     * Incremented on each adicionarAcao, so actions get ids 0, 1, 2… in the order they are added.
     */
    private int                 acaoIdCounter        = 0                           ;
    /**
     * Passed only to the entity loader. Paging sets it to the previous limit and filtrar resets it
     * to 0; loadLocal itself never uses it.
     */
    private Integer             offset               = 0                           ;
    private Integer             itemOffset                                         ;
    /**
     * limit is the SQL LIMIT and grows by pageSize while paging; pageSize defaults to 50 in
     * onCreateView.
     */
    private Integer             limit                                              ;
    private Integer             pageSize                                           ;
    private int                 numberOfColumns      = 1                           ;
    private Integer             numberOfVisibleRows  = null;

    ItemOffsetDecoration cardviewItemDecoration;

    protected TemplateItem      templateItem         = new TemplateItem()          ;

    private boolean             emptyByDefault                                    ;

    private List<AcaoItem> acaoList = new ArrayList<AcaoItem>();
    private List<BotaoItem> botaoLateralList = new ArrayList<BotaoItem>();

    /**
     * An empty cursor with only an _id column, so an adapter built before any query still has a
     * valid zero-row cursor.
     */
    private Cursor currentCursor = new MatrixCursor(new String[] {"_id"});

    public BaseCollectionFragment() {
        Log.d("","created");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout._fragment_base_colletion, container, false);

        // Reset on every view creation; filtrar uses it to skip reloading on the first
        // entity-loader filtering of each new view.
        contador = 1;

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // This default listener reloads and then clears the spinner at once. Pull-to-refresh stays
        // disabled until setSwipeRefresh enables it with its own listener.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadCollection();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        swipeRefreshLayout.setEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibility(View.VISIBLE);

        mensagem_lista_vazia = (TextView) view.findViewById(R.id.base_collection_layout_text);
        mensagem_lista_vazia.setText(R.string.mensagem_lista_vazia);

        recyclerView.addOnScrollListener(onScrollListener());

        // Applies the default only when a subclass has not already set a page size.
        if (pageSize == null) {
            setPageSize(50);
        }

        // onInit runs only before the first load completes, so a view recreated after ready does
        // not repeat subclass setup.
        if (!ready) {
            onInit(savedInstanceState);
        }

        // The template text is re-read from getItemTemplate on every view creation, even when the
        // TemplateItem already exists.
        if (templateItem == null) {
            templateItem = new TemplateItem(getItemTemplate());
        } else {
            templateItem.setTemplate(getItemTemplate());
        }

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return view;
    }

    /**
     * Hides the soft keyboard on every scroll-state change. The activity and view checks avoid a
     * crash when a scroll event arrives after detach.
     */
    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(getActivity() != null && getView() != null){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);

        String select = getSelect();

        // With the default page size the first query therefore ends in " limit 50".
        if (limit == null) {
            // usa o valor padrão de 'pageSize'
            setLimit(pageSize);
        }
        // There are three cases. With no select on first creation, it goes straight to onReady and
        // the filters without any query. With a select on first creation, it does a full load
        // (entity loader plus query). Once ready, it only re-queries locally with the current
        // condition.
        if (select == null &&! ready) {
            onReady();
            // Copies the actions registered in onReady so that a rebuilt adapter gets them back.
            acaoList = adapter.getAcaoList();
            getBarraFiltro()
                    .exibirFiltros();
            ready = true;
        } else if (! ready) {
            String selectFiltrado = solveBindings(select);
            loadCollection(selectFiltrado);
        } else if (select != null){
            loadLocal(solveBindings(select), getCondicaoAtual(), orderBy, limit);
        }
    }

    @SuppressWarnings("unchecked")
    private void initRecyclerView(View view) {
        // Builds a new adapter only when none is set, or when the type switched between list and
        // grid. Switching between TILES and CARDS keeps the existing CardItemAdapter.
        if(recyclerView.getAdapter() == null ||
                collectionType == CollectionType.SIMPLE_LIST && !(adapter instanceof ListItemAdapter) ||
                collectionType != CollectionType.SIMPLE_LIST && adapter instanceof ListItemAdapter) {

            if (collectionType == CollectionType.SIMPLE_LIST) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                ListItemAdapter listAdapter = new ListItemAdapter(
                        this.getActivity()                                 , //activity
                        itemResLayout == null ? R.layout._base_collection_list_item : itemResLayout, //item_layout
                        currentCursor                                    , //cursor
                        templateItem                                     , //pattern
                        this                                             , //collection renderer
                        new ItemClickListener()                            //collection click listener
                );
                adapter = listAdapter;
                // Removes any grid spacing decoration so it does not apply to list rows.
                recyclerView.removeItemDecoration(this.actualItemDecoration);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
                CardItemAdapter cardItemAdapter = new CardItemAdapter(
                        getActivity() ,                                     //activity
                        itemResLayout == null ?
                                collectionType == CollectionType.CARDS ?
                                        R.layout._base_collection_card_item_frame :
                                        R.layout._base_collection_tile_item_frame :
                                itemResLayout                                       ,  //item_layout
                        currentCursor ,                                                //cursor
                        view          ,                                                //view
                        templateItem  ,                                                //pattern
                        itemContentResLayout                                          ,//item_content_layout
                        this
                );
                adapter = cardItemAdapter;
                // A fixed number of visible rows turns off auto-measure so the adapter can size
                // items itself.
                if (numberOfVisibleRows != null) {
                    recyclerView.getLayoutManager().setAutoMeasureEnabled(false);
                    cardItemAdapter.setNumberOfVisibleRows(numberOfVisibleRows);
                } else {
                    recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
                }
                int offset;

                recyclerView.removeItemDecoration(this.actualItemDecoration);

                // An explicit itemOffset from setCardviewOffset wins; otherwise the card or tile
                // default dimen is used. The same resource id goes both to the decoration and to
                // the adapter.
                if(this.itemOffset != null){
                    offset = this.itemOffset;
                    actualItemDecoration = new ItemOffsetDecoration(getContext(), this.itemOffset);
                } else if (collectionType == CollectionType.CARDS) {
                    offset = R.dimen.card_default_offset;
                    actualItemDecoration = new ItemOffsetDecoration(getContext(), offset);
                } else {
                    offset = R.dimen.tile_default_offset;
                    actualItemDecoration = new ItemOffsetDecoration(getContext(), offset);
                }
                recyclerView.addItemDecoration(this.actualItemDecoration);

                cardItemAdapter.setItemOffset(offset);
                cardItemAdapter.setLayoutOffset(layoutOffset);
                cardItemAdapter.setOnClickListener(new ItemClickListener());
            }
            // Both adapter kinds get the paging listener and the shared action list.
            adapter.setItemPositionListener(new PagedScrollListener());
            adapter.setAcaoList(acaoList);
            recyclerView.setAdapter(adapter);
        }
    }

    protected void afterCollectionLoaded() {

    }

    protected void onLoadCollectionException(final Exception e) {
        e.printStackTrace();
    }

    protected void aoSelecionarAcao(AcaoItem acao, Object uid) {

    }

    /**
     * Multi-selection actions fall back to the single-id hook using the first id; an empty list
     * makes get(0) throw IndexOutOfBoundsException.
     */
    protected void aoSelecionarAcao(AcaoItem acao, List<Object> idList) {
        aoSelecionarAcao(acao, idList.get(0));
    }

    protected AcaoItem adicionarAcao(String descricao, int icone, SelectionValidator validator) {
        // The click listener reports the adapter's checked ids, so the action reaches
        // aoSelecionarAcao with the current selection.
        AcaoItem item = adapter.adicionarAcao(acaoIdCounter++, descricao, icone, null, validator);
        item.setClick(new AcaoItemClickListener(item));
        return item;
    }

    protected AcaoItem adicionarAcao(String descricao, int icone) {
        return adicionarAcao(descricao, icone, new DumbSelectionValidator());
    }

    protected void adicionarAcao(String descricao, int icone, View.OnClickListener onClickListener) {
        // With an explicit listener the click goes straight to it and aoSelecionarAcao is never
        // called.
        adapter.adicionarAcao(acaoIdCounter++, descricao, icone, onClickListener);
    }

    protected void adicionarAcao(String descricao, int icone, View.OnClickListener onClickListener, SelectionValidator validator) {
        adapter.adicionarAcao(acaoIdCounter++, descricao, icone, onClickListener, validator);
    }

    protected void loadCollection(final String select) {
        loadCollection(select, null, beanClasses, entityLoaderFilters);
    }

    protected void loadCollection(final String select, String condicao) {
        loadCollection(select, condicao, beanClasses, entityLoaderFilters);
    }

    /**
     * A null select returns before any state changes. The background step calls the entity loader
     * with the current limit and offset only when both a loader and bean classes exist.
     */
    protected void loadCollection(final String select, final String condicao, Class<? extends SBBean>[] beanClasses, final String... entityLoaderFilters) {
        Log.d(TAG, " INICIO - carregarLista(String select, String condicao)");
        Log.d(TAG, "antes select: " + select);
        Log.d(TAG, "condicao: " + condicao);
        if (select == null){
            return;
        }
        this.beanClasses = beanClasses;
        this.entityLoaderFilters = entityLoaderFilters;
        Log.d(TAG, "depois select: " + select);
        Log.d(TAG, " MEIO 1 - carregarLista");
        final Class<? extends SBBean>[] finalBeans = beanClasses;
        // Captured at call time and restored on the UI thread, so the query uses the arguments set
        // just before this call (as filtrar does).
        final String[] argumentos = argumentosAtuais;
        runAsync(new AsyncRunnable() {
            @Override
            public void onBackground(ProgressDialog p) throws Exception {
                if(getEntityLoader() != null && finalBeans != null) {
                    getEntityLoader().load(finalBeans, limit, offset, entityLoaderFilters);
                }
            }

            @Override
            public void onUiThread(Exception exception) {
                // On failure, no local query runs and ready stays false, so the next view creation
                // tries a full load again.
                if(exception != null){
                    onLoadCollectionException(exception);
                    return;
                }
                argumentosAtuais = argumentos;
                loadLocal(select, condicao, orderBy, limit);
                // The first success marks the fragment ready, runs onReady, and shows the FAB and
                // filter bar. If filters exist they are applied immediately, which reloads through
                // filtrar.
                if(!ready){
                    ready = true;
                    onReady();
                    showFAB();
                    getBarraFiltro().exibirFiltros();
                    if(getBarraFiltro().temFiltros()){
                        getBarraFiltro().filtrar();
                    }
                    acaoList = adapter.getAcaoList();
                }
                afterCollectionLoaded();
            }
        });
    }

    public void reloadLocal(){
        // Only re-queries if something was loaded before. It takes a fresh getSelect rather than
        // selectAtual, so changed bindings are picked up.
        if (selectAtual != null) {
            loadLocal(solveBindings(getSelect()), condicaoAtual, orderBy, limit);
        }
    }

    /**
     * Carrega a lista a partir do select (sql) e de um condicionalSql (concatenado com o
     * select, adicionando o WHERE ou AND conforme o caso).
     * @param select
     */
    private void loadLocal(String select, String condicional, String orderBy, Integer limit){
        // Example: select "SELECT * FROM t", condition "and x = ?", orderBy "nome", limit 50. The
        // leading "and " is stripped, WHERE is added, and the result is "SELECT * FROM t WHERE x =
        // ? order by nome limit 50".
        selectAtual = select;
        if(condicional != null && !"".equals(String.valueOf(condicional).trim())){
            // Only a lowercase or uppercase " where " surrounded by spaces counts as an existing
            // WHERE clause, in which case AND is appended instead.
            select += !(select.contains(" where ") || select.contains(" WHERE ")) ? " WHERE" : " AND";
            if(condicional.length() > 5){
                String first_words = condicional.trim().substring(0, 4);
                if("and ".equalsIgnoreCase(first_words)){
                    condicional = condicional.trim().substring(4);
                }
            }
            select += " " + condicional;
        }
        // Stored after the leading "and " is removed, so later reloads pass the cleaned condition.
        condicaoAtual = condicional;
        // A lowercase "group by" or "order by" prefix is removed, so setters accept either "nome"
        // or "order by nome".
        select += groupBy != null ? (" group by " + groupBy.replace("group by", "")) : "";
        select += orderBy != null ? (" order by " + orderBy.replace("order by","")) : "";
        select += limit != null ? " limit " + limit : "";

        // The ? placeholders in the final SQL are bound from argumentosAtuais, so their count must
        // match that array's length.
        Cursor cursor = database.rawQuery(select, argumentosAtuais);

        Log.d(TAG, " cursor.getCount() 1 - " + cursor.getCount());
        Log.d(TAG, " MEIO 2 - carregarLista");
        Log.d(TAG, "adapter - " + adapter);

        adapter.changeCursor(cursor);

        // The empty-list message is shown exactly when the query returns zero rows.
        if(cursor.getCount() == 0){
            mensagem_lista_vazia.setVisibility(View.VISIBLE);
        }else{
            mensagem_lista_vazia.setVisibility(View.GONE);
        }
        Log.d(TAG, " cursor.getCount() 2 - " + cursor.getCount());
        Log.d(TAG, " FIM - carregarLista(String select, String condicao)");
    }

    public void stopScroll(){
        // Scrolls back to the last position recorded by the paging listener.
        recyclerView.scrollToPosition(getPosition());
    }

    public void reloadCollection(){
        // A full reload, including the entity loader, using the select and condition from the last
        // loadLocal.
        loadCollection(selectAtual, condicaoAtual);
    }

    private class AcaoItemClickListener implements View.OnClickListener {
        private AcaoItem acaoItem;
        public AcaoItemClickListener(AcaoItem acaoItem) {
            super();
            this.acaoItem = acaoItem;
        }
        @Override
        public void onClick(View view) {
            aoSelecionarAcao(acaoItem, Arrays.asList(adapter.getCheckedItemsIds()));
        }
    }

    /**
     * Replaces the SQL data with in-memory rows. Each row must have one value per column name, or
     * MatrixCursor.addRow throws IllegalArgumentException.
     */
    public void setDatasource(String[] columnNames, Object[]... rows) {
        setDatasource(columnNames, Arrays.asList(rows));
    }

    public void setDatasource(String[] columnNames, List<Object[]> rows) {
        final MatrixCursor cursor = new MatrixCursor(columnNames);

        for (Object[] row : rows) {
            cursor.addRow(row);
        }

        adapter.changeCursor(cursor);
        adapter.setChoiceMode(choiceMode);
        // Kept as currentCursor so an adapter rebuilt later starts from these rows.
        currentCursor = cursor;
    }

    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {

    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Expects the clicked view's tag to be its CollectionItemHolder. Selections are
            // cleared and any fling is stopped before the subclass sees the click.
            final CollectionItemHolder holder = (CollectionItemHolder) view.getTag();
            adapter.clearSelections();
            recyclerView.stopScroll();
            onItemClick(holder, String.valueOf(holder.uid));
        }
    }

    protected void onItemClick(final CollectionItemHolder holder, final String uid) {
    }

    private class PagedScrollListener implements CollectionAdapter.ItemPositionListener {
        @Override
        public void onPositionChanged(CollectionAdapter adapter, int position) {
            setPosition(position);
            // Example: limit 50 and pageSize 50. When position 40 is reached, offset becomes 50,
            // limit becomes 100, and the query reruns from row 0 with " limit 100".
            if (position >= limit - 10) {
                offset = limit;
                setLimit(limit + pageSize);
                reloadCollection();
            }
        }
    }

    public enum CollectionType {
        SIMPLE_LIST, TILES, CARDS
    }

    /**
     * The first onResume is skipped because onViewCreated has just loaded. Every later resume
     * re-queries locally with the current condition.
     */
    private boolean hasResumed = false;
    @Override
    public void onResume() {
        super.onResume();
        String select = getSelect();
        if (select != null && hasResumed) {
            loadLocal(solveBindings(select), getCondicaoAtual(), orderBy, limit);
        } else if (! hasResumed) {
            hasResumed = true;
        }
    }

    private int contador;


    @Override
    public void filtrar(Filtro filtro, Map<String, String> parametros, Object[] valores) {
        // With emptyByDefault, a tipo 1 filter whose first value is "" or a tipo 3 filter whose
        // first value is null gets limit 0, so no rows are shown.
        if(((filtro.tipo == 1 && "".equals(valores[0])) || (filtro.tipo == 3 && valores[0] == null)) && emptyByDefault){
            setLimit(0);
        }else{
            setLimit(pageSize);
        }
        offset = 0;
        // Builds on the last bound select, so filtering before any load returns without querying.
        String select = selectAtual;
        if (select == null){
            return;
        }

        Log.d(TAG, " INICIO - filtrar(Filtro filtro, Object[] valores)");

        String filtroStr = filtro.where != null ?  filtro.where : "";
        List<Object> argumentos = new ArrayList<Object>(Arrays.asList(valores));
        // Each non-null parameter is put literally into the select and also appended as an
        // argument. Its ":key" in the where clause becomes a positional format reference. Example:
        // valores ["a"] and parameter cidade "X" give arguments ["a","X"], and ":cidade" becomes
        // "%2$s".
        for (Map.Entry<String, String> entry : parametros.entrySet()) {
            Log.d(TAG, "parametro: " + entry.getKey() + " valor: " + entry.getValue());
            String valor = entry.getValue();
            if(valor == null){
                continue;
            }
            // quoteReplacement keeps '$' and '\' in values from being read as regex group
            // references. The key itself is still treated as a regex.
            select = select.replaceAll(":" + entry.getKey(), Matcher.quoteReplacement(valor));
            argumentos.add(valor);
            filtroStr = filtroStr.replaceAll(":" + entry.getKey(), "%" + argumentos.size() + "\\$s");
        }

        Log.d(TAG, " MEIO - filtrar(Filtro filtro, Object[] valores)");

        // the values go to the query as bound arguments
        List<String> ligados = new ArrayList<String>();
        filtroStr = Filtro.ligar(filtroStr, argumentos, ligados);
        Log.d(TAG, String.format("sql: %s filtro: %s", select, filtroStr));

        for (int i = 0; i < valores.length; i++) {
            Log.d(TAG, "valores[" + i + "]: " + valores[i]);

        }

        // Without entity-loader classes this still goes through loadCollection, which reuses any
        // bean classes stored earlier.
        if (filtro.entityLoaderClasses == null) {
            argumentosAtuais = ligados.toArray(new String[0]);
            loadCollection(select, filtroStr);
        } else {
            String[] filters = new String[filtro.entityLoaderFilters.length];

            // AQUI FAZ O BINDING
            for (int i = 0; i < filtro.entityLoaderFilters.length; i++) {

                String filter = filtro.entityLoaderFilters[i];

                StringBuilder sb = new StringBuilder();

                int posArg;
                while ((posArg = filter.indexOf("%")) != -1) {
                    sb.append(filter.substring(0, posArg));
                    String iStr = filter.substring(posArg+1, posArg+2);
                    if (iStr.equals("%")) {
                        sb.append("%");
                    } else {
                        Object arg = valores[Integer.parseInt(iStr)];
                        if (arg instanceof Date) {
                            arg = "'" + universalDateFormatter.format((Date) arg) + "'";
                        }
                        sb.append(arg);
                    }
                    filter = filter.substring(posArg + 2);
                }
                sb.append(filter);

                filters[i] = sb.toString();
            }

            if (contador == 1) {
                // a primeira filtragem apenas marca o contador, sem recarregar
                contador = 2;
            } else {
                argumentosAtuais = ligados.toArray(new String[0]);
                loadCollection(select, filtroStr, asBeanClassArray(filtro.entityLoaderClasses), filters);

            }
        }
    }

    @Override
    public void rebuildView() {
        if (recyclerView != null) {
            // Stops any fling before the superclass rebuilds, so no scroll callbacks run against a
            // stale layout.
            recyclerView.stopScroll();
        }
        super.rebuildView();
    }

    public String getCondicaoAtual() {
        return condicaoAtual;
    }

    @Override
    public void setDatabase(SQLiteDatabase database) {
        super.setDatabase(database);
        // Kept locally for rawQuery in loadLocal, so it must be set before the first load.
        this.database = database;
    }

    @Override
    public void setEmptyByDefault(boolean emptyByDefault) {
        this.emptyByDefault = emptyByDefault;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setCollectionType(CollectionType collectionType) {
        this.collectionType = collectionType;
    }

    public CollectionType getCollectionType() {
        return collectionType;
    }

    public void setChoiceMode(ChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
    }

    protected void setCardviewOffset(@DimenRes int offset){
        // If the view exists, the old spacing is swapped for the new one at once, but only on grid
        // types. itemOffset is stored either way, so the next initRecyclerView uses it.
        if(this.recyclerView != null) {
            this.recyclerView.removeItemDecoration(this.actualItemDecoration);
        }
        this.cardviewItemDecoration = new ItemOffsetDecoration(getContext(), offset);;
        itemOffset = offset;
        if(this.recyclerView != null && this.collectionType != CollectionType.SIMPLE_LIST) {
            this.actualItemDecoration = this.cardviewItemDecoration;
            this.recyclerView.addItemDecoration(this.actualItemDecoration);
        }
    }

    protected void setLayoutOffset(@DimenRes int layoutOffset) {
        this.layoutOffset = layoutOffset;
    }

    public void setItemResLayout(int itemResLayout) {
        this.itemResLayout = itemResLayout;
        // Clears the content layout, so a card adapter built afterwards gets none unless
        // setItemContentResLayout is called after this.
        itemContentResLayout = null;

        if (adapter != null) {
            adapter.setItemResLayout(itemResLayout);
        }
    }

    /**
     * Metodo para conveniencia de parametro
     * @param bean
     * @param filters
     */
    public void setEntityLoaderParams(final Class bean, final String ... filters) {
        // Used by the next loadCollection call that does not pass its own bean classes and
        // filters.
        beanClasses = asBeanClassArray(bean);
        entityLoaderFilters = filters;
    }

    /**
     * Metodo para conveniencia de parametro
     * @param beans
     * @param filters
     */
    public void setEntityLoaderParams(final Class[] beans, final String ... filters) {
        beanClasses = asBeanClassArray(beans);
        entityLoaderFilters = filters;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public SwipeRefreshLayout setSwipeRefresh(SwipeRefreshLayout.OnRefreshListener listener){
        // Replaces the default refresh listener, so the swipe no longer reloads by itself and the
        // caller must end the spinner with stopSwipeAnimator.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(listener);
        return swipeRefreshLayout;
    }

    public void disableSwipeRefresh(){
        swipeRefreshLayout.setEnabled(false);
    }

    public void stopSwipeAnimator(){
        swipeRefreshLayout.setRefreshing(false);
    }

    public void setOrderBy(String orderBy) {
        // May be given with or without a leading lowercase "order by"; loadLocal removes it.
        this.orderBy = orderBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setItemContentResLayout(Integer itemContentResLayout) {
        this.itemContentResLayout = itemContentResLayout;
    }

    public void setNumberOfVisibleRows(Integer numberOfVisibleRows) {
        // Only grid adapters use this, and only when the adapter is built.
        this.numberOfVisibleRows = numberOfVisibleRows;
    }

    public void setNumberOfColumns(int numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    public void setMensagem_lista_vazia(final String message){
        // Needs the view to exist, since the text view is found in onCreateView.
        mensagem_lista_vazia.setText(message);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Last item position reported by PagedScrollListener, read by stopScroll.
     */
    int position;
}
