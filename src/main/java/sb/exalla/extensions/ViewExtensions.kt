/*
 * Resolves a string resource id through the view holder's itemView context.
 */
package sb.exalla.extensions

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.ViewHolder.getString(string: Int): String {
    return itemView.context.getString(string)
}
