/*
 * Callback that finishes a card's views from the current cursor row.
 */
package sb.core.view.util;

import android.content.Context;
import android.database.Cursor;

public interface CollectionItemRenderer {
    public void onItemRendering(CollectionItemHolder vh, Context context, Cursor c);
}
