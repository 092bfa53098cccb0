/*
 * Posts the block to the main looper, so it runs later on the UI thread.
 */
package sb.exalla.extensions

import android.os.Handler
import android.os.Looper

fun runOnUiThread(runnable: () -> Unit) {
    Handler(Looper.getMainLooper()).post { runnable.invoke() }
}
