// Stand-in for the uk.co.talnonia.android_fab library (speed-dial floating action button, not served by any registry): a small working replacement with only the members this project calls.
package uk.co.talnonia.android_fab

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.StringRes

/** One entry of the speed-dial menu: an icon and a label. */
class SpeedDialMenuItem(context: Context) {

    var icon: Drawable? = null
        private set
    var label: String? = null
        private set

    constructor(context: Context, icon: Drawable, label: String) : this(context) {
        this.icon = icon
        this.label = label
    }

    constructor(context: Context, icon: Drawable, @StringRes label: Int) : this(context) {
        this.icon = icon
        this.label = context.getString(label)
    }
}
