// Stand-in for the uk.co.talnonia.android_fab library (speed-dial floating action button, not served by any registry): a small working replacement with only the members this project calls.
package uk.co.talnonia.android_fab

import android.content.Context
import android.graphics.Color

/** Supplies the items of the speed-dial menu of a FloatingActionButton. */
abstract class SpeedDialMenuAdapter {

    /** Number of menu items; zero turns the menu off (the button then acts as a plain button). */
    abstract fun getCount(): Int

    /** The item at position (0 is the one nearest the button). */
    abstract fun getMenuItem(context: Context, position: Int): SpeedDialMenuItem

    /** Click on the item at position; true closes the menu. */
    open fun onMenuItemClick(position: Int): Boolean = true

    /** Colour (aRGB) of the card behind the icon of the item at position. */
    open fun getBackgroundColour(position: Int): Int = Color.argb(255, 192, 192, 192)

    /** Whether the menu opens at all. */
    open fun isEnabled(): Boolean = true
}
