/*
 * Clears the align-to-parent rules on a RelativeLayout child so that it can be anchored again.
 */
package uk.co.talnonia.android_fab.extensions

import android.os.Build
import android.widget.RelativeLayout

fun RelativeLayout.LayoutParams.clearParentAlignmentRules() {
    // removeRule exists only from API 17; older versions clear a rule by setting it to 0, and
    // START and END are skipped there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        removeRule(RelativeLayout.ALIGN_PARENT_TOP)
        removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        removeRule(RelativeLayout.ALIGN_PARENT_START)
        removeRule(RelativeLayout.ALIGN_PARENT_END)
    } else {
        addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
        addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
        addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
    }
}
