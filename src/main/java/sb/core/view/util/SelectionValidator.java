package sb.core.view.util;

import android.view.View;

/**
 * Validates a selection before performing an action.
 *
 */
public interface SelectionValidator {

	/**
	 * Returns whether the action may run for this selection count and id.
	 */
	public abstract boolean onSelection(View view, int selectedItems, Object selectedItemId);
}
