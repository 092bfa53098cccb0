/*
 * Shows the CVV tooltip of a DadosCartaoDialog on click and posts a main-looper callback that
 * hides it 10000 ms later; each click posts its own callback.
 */
package sb.exalla.view.dialogs

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import sb.exalla.R

internal class CvvTooltipClickListener(private val dialog: DadosCartaoDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.findViewById<LinearLayout>(R.id.cvv_tooltip_container).visibility = View.VISIBLE
        //Esconde o tooltip do CVV após 10 segundos
        Handler(Looper.getMainLooper()).postDelayed({
            dialog.activity.runOnUiThread {
                dialog.findViewById<LinearLayout>(R.id.cvv_tooltip_container).visibility = View.INVISIBLE
            }
        }, 10000)
    }

}
