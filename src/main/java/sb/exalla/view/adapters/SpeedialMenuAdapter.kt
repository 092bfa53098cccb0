/*
 * Backs a speed-dial menu with items added in order through addItem. Clicks are forwarded to the
 * constructor's callback, and its boolean becomes the click result.
 */
package sb.exalla.view.adapters

import android.content.Context

import uk.co.talnonia.android_fab.SpeedDialMenuAdapter
import uk.co.talnonia.android_fab.SpeedDialMenuItem

class SpeedialMenuAdapter(
    private val itemMenuClicked: (SpeedDialMenuItem) -> Boolean
) : SpeedDialMenuAdapter() {

    private val listMenuItems = mutableListOf<SpeedDialMenuItem>()

    override fun getCount(): Int {
        return listMenuItems.size
    }

    override fun getMenuItem(context: Context, position: Int): SpeedDialMenuItem {
        return listMenuItems[position]
    }

    fun addItem(menuItem: SpeedDialMenuItem){
        listMenuItems.add(menuItem)
    }

    override fun onMenuItemClick(position: Int): Boolean {
        val menu = listMenuItems[position]

        return itemMenuClicked(menu)
    }

    fun positionOf(menuItem: SpeedDialMenuItem): Int {
        // Returns -1 when the item is absent; if it appears twice, returns the first match by
        // equals.
        return listMenuItems.indexOf(menuItem)
    }

}
