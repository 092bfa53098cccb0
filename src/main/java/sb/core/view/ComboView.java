/*
 * Contract for a selection widget: give it items, get or set the selection by item or id, and
 * listen for selections.
 */
package sb.core.view;

import java.util.List;

public interface ComboView {

	public void setItemList(List<? extends ComboItem> items);

	public ComboItem getSelectedItem();

	public void setOnComboItemSelectedListener(OnComboItemSelectedListener listener);

	public void setSelectedId(Object id);

	public Object getSelectedId();
}
