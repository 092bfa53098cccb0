package sb.core.view;

/**
 * Opção exibida no menu da tela (texto e ícone).
 */
public class OpcaoItem {

    private CharSequence text;

    private int icon;

    public OpcaoItem(CharSequence text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public CharSequence getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
