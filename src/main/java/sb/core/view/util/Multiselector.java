/*
 * Keeps the set of selected ids together with the list position each was selected at, plus a flag
 * saying whether selection is allowed. setSelected does not check that flag, so callers must
 * consult isSelectable themselves.
 */
package sb.core.view.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Multiselector {

	private Map<Object, Integer> positionByIdMap = new HashMap<Object, Integer>();
	private Set<Object> checkedIds = new HashSet<Object>();
	private boolean selectable = false;//Desligado por padrão.
	
	public Multiselector() {
	}
	
	/**
	 * Selecting an id again only updates its stored position; deselecting an absent id does
	 * nothing.
	 */
	public void setSelected(Object id, int position, boolean selected) {
		if (selected) {
			checkedIds.add(id);
			positionByIdMap.put(id, position);
		} else {
			checkedIds.remove(id);
			positionByIdMap.remove(id);
		}
	}
	
	public boolean isSelected(Object id) {
		return checkedIds.contains(id);
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	public boolean isSelectable() {
		return selectable;
	}
	
	public void clearSelections() {
		positionByIdMap.clear();
		checkedIds.clear();
	}
	
	public Object[] getSelectedIds() {
		return checkedIds.toArray(new Object[checkedIds.size()]);
	}
	
	public int getPositionById(Object id) {
		return positionByIdMap.get(id); 
	}
	
	public int size() {
		return checkedIds.size();
	}
}
