package sb.core.view.util;

import java.util.ArrayList;
import java.util.List;

import sb.core.view.ComboItem;

/**
 * Lista de objetos vista como itens de escolha: o valor e o texto vêm dos campos indicados.
 */
public class ComboWrapper extends ArrayList<ComboItem> {

    public ComboWrapper(List<?> list, String valueField, String labelField) {
        super(ViewUtils.toItemList(list, valueField, labelField));
    }
}
