package sb.core.view;

/**
 * Item de uma lista de escolha: identificador e texto exibido.
 */
public class ComboItem {

    private Object id;

    private String label;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
