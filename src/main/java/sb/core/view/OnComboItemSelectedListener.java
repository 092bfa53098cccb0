/*
 * Callback receiving a ComboView and the ComboItem selected in it.
 */
package sb.core.view;

public interface OnComboItemSelectedListener {
    
    public void onItemSelected(ComboView view, ComboItem item);
}
