package sb.core.view.support;

import android.view.View;

import sb.core.view.util.SelectionValidator;

/**
 * A dumb [SelectionValidator] which always returns true.
 */
public class DumbSelectionValidator implements SelectionValidator {

    /**
     * On a selection-event.
     *
     * @param selectedView     The selected view.
     * @param selectedPosition The position of the selected view.
     * @param selectedItem     The selected item.
     * @return A boolean whether the selection was valid.
     */
    @Override
    public boolean onSelection(View selectedView,
                               int selectedPosition,
                               Object selectedItem) {
        // Every selection is accepted. The view, position and item are not inspected, so any
        // value, including null, passes.
        return true;
    }
}
