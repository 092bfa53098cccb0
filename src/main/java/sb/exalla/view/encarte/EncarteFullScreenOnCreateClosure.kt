/*
 * Animates the speed-dial button's card when its menu opens. The card turns 45 degrees over 300 ms
 * with the given overshoot interpolator, and withLayer draws it through a hardware layer while the
 * animation runs.
 */
package sb.exalla.view.encarte

import android.view.animation.OvershootInterpolator

import androidx.core.view.ViewCompat

import uk.co.talnonia.android_fab.FloatingActionButton
import uk.co.talnonia.android_fab.SpeedDialMenuOpenListener

class EncarteFullScreenOnCreateClosure internal constructor(internal val overshootInterpolator: OvershootInterpolator) :
    SpeedDialMenuOpenListener {
    override fun onOpen(floatingActionButton: FloatingActionButton) {
        val cardView = floatingActionButton.cardView
        ViewCompat.animate(cardView)
            .rotation(45f)
            .withLayer()
            .setDuration(300)
            .setInterpolator(overshootInterpolator)
            .start()
    }
}
