/*
 * Animates the speed-dial button's card when its menu closes. The card turns back to 0 degrees
 * over 300 ms, which undoes the 45-degree turn that EncarteFullScreenOnCreateClosure applies on
 * open.
 */
package sb.exalla.view.encarte

import android.view.animation.OvershootInterpolator

import androidx.core.view.ViewCompat

import uk.co.talnonia.android_fab.FloatingActionButton
import uk.co.talnonia.android_fab.SpeedDialMenuCloseListener

class EncarteFullScreenOnCreateClosure2 internal constructor(internal val overshootInterpolator: OvershootInterpolator) :
    SpeedDialMenuCloseListener {
    override fun onClose(floatingActionButton: FloatingActionButton) {
        val cardView = floatingActionButton.cardView
        ViewCompat.animate(cardView)
            .rotation(0f)
            .withLayer()
            .setDuration(300)
            .setInterpolator(overshootInterpolator)
            .start()
    }
}
