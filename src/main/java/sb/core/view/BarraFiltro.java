/*
 * Builds a horizontal bar of filter controls and reports each choice to a Filtrador. Filters are
 * registered first through the adicionarFiltro methods. exibirFiltros then creates one control per
 * filter in registration order: a text field for TEXTO, a spinner for ESCOLHA_UNICA and a button
 * for anything else. Every control goes through the private filtrar, which records the current
 * filter, its value and the value per filter name, and filtrar() repeats the last choice.
 */
package sb.core.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Barra com os filtros de uma lista. Ao escolher um filtro (ou digitar no filtro de texto)
 * o {@link Filtrador} recebe o filtro, os valores informados por nome de filtro e os valores do filtro.
 */
public class BarraFiltro {

    /**
     * Receives the chosen filter, the same live map of last values per filter name on every call,
     * and the current filter's values as an array of zero or one element.
     */
    public interface Filtrador {
        void filtrar(Filtro filtro, Map<String, String> parametros, Object[] valores);
    }

    private final Context context;
    private final Filtrador filtrador;
    private final List<Filtro> filtros = new ArrayList<>();
    /**
     * Maps a filter name to its last chosen value as a string, or to null after a button press;
     * entries are never removed, so earlier choices on other filters stay visible to the
     * Filtrador.
     */
    private final Map<String, String> parametros = new HashMap<>();
    private LinearLayout view;
    /**
     * Null until a control fires or filtrar() falls back to the first filter.
     */
    private Filtro filtroAtual;
    /**
     * Starts empty so filtrar() can pass a non-null array before any choice is made.
     */
    private Object[] valoresAtuais = new Object[0];
    private SQLiteDatabase database;

    public BarraFiltro(Context context, Filtrador filtrador, boolean emptyByDefault) {
        this.context = context;
        this.filtrador = filtrador;
    }

    public void adicionarFiltro(String nome, int tipo, String where) {
        adicionarFiltro(nome, tipo, where, null, null);
    }

    /**
     * Always appends, even when the name is taken; getFiltro returns only the first filter with a
     * given name, so a duplicate added here is never reached by the grouped methods.
     */
    public void adicionarFiltro(String nome, int tipo, String where, Class[] entityLoaderClasses, String[] entityLoaderFilters) {
        Filtro filtro = new Filtro();
        filtro.nome = nome;
        filtro.tipo = tipo;
        filtro.where = where;
        filtro.entityLoaderClasses = entityLoaderClasses;
        filtro.entityLoaderFilters = entityLoaderFilters;
        filtros.add(filtro);
    }

    public void adicionarFiltroEscolhaUnica(String grupo, String itemId, String itemHint) {
        adicionarFiltroEscolhaUnica(grupo, itemId, itemHint, null, null);
    }

    /**
     * Calls with the same grupo share one filter, and each call adds one option. The LinkedHashMap
     * keeps insertion order, which becomes the spinner's order, and a repeated itemId replaces its
     * hint but keeps its place. Example: ("Status","A","Aberto") then ("Status","F","Fechado")
     * gives one spinner listing Aberto, Fechado.
     */
    public void adicionarFiltroEscolhaUnica(String grupo, String itemId, String itemHint, Class[] entityLoaderClasses, String[] entityLoaderFilters) {
        // The loader arrays count only when this call creates the filter; for an existing group
        // they are ignored.
        Filtro filtro = getFiltro(grupo, Filtro.ESCOLHA_UNICA, entityLoaderClasses, entityLoaderFilters);
        if (filtro.valores == null)
            filtro.valores = new LinkedHashMap<>();
        filtro.valores.put(itemId, itemHint);
    }

    public void adicionarFiltroFuncao(String grupo, String itemId, View.OnClickListener onClick) {
        adicionarFiltroFuncao(grupo, itemId, onClick, null, null);
    }

    public void adicionarFiltroFuncao(String grupo, String itemId, View.OnClickListener onClick, Class[] entityLoaderClasses, String[] entityLoaderFilters) {
        // A second call for the same grupo overwrites where and onClick, so a group keeps only the
        // last function.
        Filtro filtro = getFiltro(grupo, Filtro.FUNCAO, entityLoaderClasses, entityLoaderFilters);
        filtro.where = itemId;
        filtro.onClick = onClick;
    }

    /**
     * Matches by name only; an existing filter of that name is returned even if its tipo differs.
     */
    private Filtro getFiltro(String nome, int tipo, Class[] entityLoaderClasses, String[] entityLoaderFilters) {
        for (Filtro filtro : filtros)
            if (filtro.nome.equals(nome))
                return filtro;
        adicionarFiltro(nome, tipo, null, entityLoaderClasses, entityLoaderFilters);
        // The new filter is the last element, because adicionarFiltro appends.
        return filtros.get(filtros.size() - 1);
    }

    public boolean temFiltros() {
        return !filtros.isEmpty();
    }

    /**
     * Reaplica o filtro escolhido; o primeiro quando nenhum foi escolhido.
     */
    public void filtrar() {
        // With no filter added, filtros.get(0) throws IndexOutOfBoundsException; temFiltros tells
        // whether any filter exists.
        if (filtroAtual == null) {
            filtroAtual = filtros.get(0);
            // A text filter starts with one empty string so the Filtrador gets a value for it;
            // other types keep the empty array.
            if (filtroAtual.tipo == Filtro.TEXTO)
                valoresAtuais = new Object[]{""};
        }
        filtrador.filtrar(filtroAtual, parametros, valoresAtuais);
    }

    /**
     * A null value (a button press) leaves an empty values array and stores null under the
     * filter's name.
     */
    private void filtrar(Filtro filtro, Object valor) {
        filtroAtual = filtro;
        valoresAtuais = valor == null ? new Object[0] : new Object[]{valor};
        // parametros keeps the String.valueOf text of the value, while valoresAtuais holds the
        // value object itself.
        parametros.put(filtro.nome, valor == null ? null : String.valueOf(valor));
        filtrador.filtrar(filtro, parametros, valoresAtuais);
    }

    /**
     * Can be called again: the same LinearLayout is reused, emptied and refilled, so filters added
     * later show up after a rebuild.
     */
    public void exibirFiltros() {
        if (view == null) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
        }
        view.removeAllViews();
        for (final Filtro filtro : filtros) {
            if (filtro.tipo == Filtro.TEXTO) {
                EditText editText = new EditText(context);
                editText.setHint(filtro.nome);
                editText.setSingleLine(true);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        // Fires on every edit, so each keystroke runs the Filtrador with the whole
                        // current text.
                        filtrar(filtro, s.toString());
                    }
                });
                // Zero width with weight 1 lets the text field take the width the other controls
                // leave.
                view.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            } else if (filtro.tipo == Filtro.ESCOLHA_UNICA) {
                // Keys and labels are copied from the same map order, so a spinner position maps
                // back to its itemId; with A→Aberto and F→Fechado, position 1 sends "F".
                final List<String> ids = new ArrayList<>(filtro.valores.keySet());
                Spinner spinner = new Spinner(context);
                spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new ArrayList<>(filtro.valores.values())));
                // Android Spinners report their initial selection after layout, so the first
                // option can be filtered without any tap.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        filtrar(filtro, ids.get(position));
                    }
                    @Override public void onNothingSelected(AdapterView<?> parent) { }
                });
                view.addView(spinner);
            } else {
                // FUNCAO filters and any tipo other than TEXTO or ESCOLHA_UNICA get a button
                // labelled with the filter name.
                Button button = new Button(context);
                button.setText(filtro.nome);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The function's own listener runs first, then the filter is applied with
                        // no value.
                        if (filtro.onClick != null)
                            filtro.onClick.onClick(v);
                        filtrar(filtro, null);
                    }
                });
                view.addView(button);
            }
        }
    }

    public View getView() {
        // Builds the controls on first access only; later calls return the same view without
        // rebuilding.
        if (view == null)
            exibirFiltros();
        return view;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }
}
