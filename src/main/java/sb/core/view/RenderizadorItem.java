/*
 * Callback that fills a CursorAdapterDefault view holder from a cursor, given a context.
 */
package sb.core.view;

import android.content.Context;
import android.database.Cursor;

import sb.core.view.support.CursorAdapterDefault;

public interface RenderizadorItem
{
  public void OnRenderizarItem(CursorAdapterDefault.ViewHolder viewHolder, Context context, Cursor cursor);
}
