/*
 * Holds the data for one button: an id, optional text, an icon resource id, a colour and a click
 * listener. An icon id that is not set stays 0, and a colour that is not set stays null.
 */
package sb.core.view;

import android.view.View;

public class BotaoItem {

    private int id;

    private int iconeId;

    private CharSequence texto;

    /**
     * Integer so that null can mean no colour was given.
     */
    private Integer cor;

    private View.OnClickListener clickListener;

    public BotaoItem(int id, CharSequence texto) {
        this.id = id;
        this.texto = texto;
    }

    public BotaoItem(int id, int iconeId) {
        this.id = id;
        this.iconeId = iconeId;
    }

    public BotaoItem(int id, CharSequence texto, int iconeId) {
        this.id = id;
        this.texto = texto;
        this.iconeId = iconeId;
    }

    /**
     * When two ints follow the id, the first is the colour, as in (id, cor, texto) and (id, cor,
     * iconeId). In (id, iconeId) the single int is the icon.
     */
    public BotaoItem(int id, int cor, CharSequence texto) {
        this.id = id;
        this.texto = texto;
        this.cor = cor;
    }

    public BotaoItem(int id, int cor, int iconeId) {
        this.id = id;
        this.iconeId = iconeId;
        this.cor = cor;
    }

    public BotaoItem(int id, int cor, CharSequence texto, int iconeId) {
        this.id = id;
        this.texto = texto;
        this.iconeId = iconeId;
        this.cor = cor;
    }

    public int getId() {
        return id;
    }

    public int getIconeId() {
        return iconeId;
    }

    public void setIconeId(int iconeId) {
        this.iconeId = iconeId;
    }

    public CharSequence getTexto() {
        return texto;
    }

    public void setTexto(CharSequence texto) {
        this.texto = texto;
    }

    public Integer getCor() {
        return cor;
    }

    public void setCor(Integer cor) {
        this.cor = cor;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
