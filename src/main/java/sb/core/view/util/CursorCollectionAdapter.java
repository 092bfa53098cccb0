/*
 * Feeds a Cursor into CollectionAdapter: the row count is the cursor count, and each bind moves
 * the cursor to the position before handing it to onBindView.
 */
package sb.core.view.util;

import android.app.Activity;
import android.database.Cursor;
import androidx.annotation.LayoutRes;

public abstract class CursorCollectionAdapter extends CollectionAdapter {
    private Cursor cursor;

    public CursorCollectionAdapter(Activity activity, @LayoutRes int itemResLayout, Cursor cursor) {
        super(activity, itemResLayout);
        this.cursor = cursor;
    }


    @Override
    public final void onBindViewHolder(CollectionItemHolder vh, int position) {
        super.onBindViewHolder(vh, position);
        cursor.moveToPosition(position);
        // The first column, read as a string, becomes the holder's selection id.
        vh.uid = cursor.getString(0);
        onBindView(vh, cursor, position);
    }

    public abstract void onBindView(CollectionItemHolder vh, Cursor cursor,int position);

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    public void changeCursor(Cursor c) {
        this.cursor = c;
        // Rebinds all rows; the old cursor is not closed here.
        notifyDataSetChanged();
    }
}
