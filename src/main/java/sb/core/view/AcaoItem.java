/*
 * Holds one list action: an id, a label, an icon resource id, the click listener to run and a
 * SelectionValidator. Everything except the click listener is fixed at construction; setClick lets
 * the listener be replaced after the item is built.
 */
package sb.core.view;

import android.view.View;

import sb.core.view.util.SelectionValidator;

/**
 * Ação aplicada aos itens selecionados de uma lista (menu contextual).
 */
public class AcaoItem {

    private int id;

    private String descricao;

    private int iconeId;

    private View.OnClickListener click;

    /**
     * Only handed out through getSelectionValidator; this class never calls it.
     */
    private SelectionValidator selectionValidator;

    public AcaoItem(int id, String descricao, int iconeId, View.OnClickListener click, SelectionValidator selectionValidator) {
        this.id = id;
        this.descricao = descricao;
        this.iconeId = iconeId;
        this.click = click;
        this.selectionValidator = selectionValidator;
    }

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getIconeId() {
        return iconeId;
    }

    public View.OnClickListener getClick() {
        return click;
    }

    public void setClick(View.OnClickListener click) {
        this.click = click;
    }

    public SelectionValidator getSelectionValidator() {
        return selectionValidator;
    }
}
