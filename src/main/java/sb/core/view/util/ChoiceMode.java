/*
 * Selection policy that CollectionAdapter checks when an item is toggled.
 */
package sb.core.view.util;

public enum ChoiceMode {
    SINGLE_SELECTION,MULTI_SELECTION,NO_SELECTION
}
