/*
 * Shows an HTML "about" text that is fetched in the background, starting from an empty document.
 * onCreateView inflates the layout, runs loadEntity for QuemSomos off the UI thread, and then
 * either displays the first QuemSomos record's html or shows an alert. onEntityLoadError adds its
 * own connection alert for network-type errors.
 */
package sb.exalla.view.quemsomos

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseFragment
import sb.core.view.util.HtmlView
import sb.exalla.R
import sb.exalla.model.QuemSomos
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.TimeoutException

class QuemSomosFragment : BaseFragment() {

    @SuppressLint("StaticFieldLeak")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        SBApplication.injectDependencies(this)

        val view: View = inflater.inflate(R.layout.quem_somos, container, false)

        val textView= view.findViewById<HtmlView>(R.id.sobre_text)
        // Starts with an empty HTML document, so the view shows nothing until the background load
        // has finished.
        textView.setText("<html></html>")

        runAsync(object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                loadEntity(QuemSomos::class.java)
            }

            override fun onUiThread(backgroundException: java.lang.Exception?) {
                super.onUiThread(backgroundException)

                if(backgroundException == null){

                    // Reached only when the background load threw nothing. It then displays the
                    // html field of QuemSomos.getFirst().
                    textView.setText(QuemSomos.getFirst().html)
                }else if(backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException || backgroundException is UnknownServiceException || backgroundException is RuntimeException) {

                    // RuntimeException is in this list, so any unchecked failure gets the
                    // connection message. Only other checked exceptions fall through to the
                    // generic message below.
                    backgroundException.printStackTrace()
                    alert(getString(R.string.alert_connectionfail))
                }else{
                    backgroundException.printStackTrace()
                    alert("Erro encontrado!")
                }
            }
        })

        return view
    }

    override fun onEntityLoadError(entities: Array<out Class<*>>, e: java.lang.Exception) {
        super.onEntityLoadError(entities, e)
        // Unlike the UI-thread branch, RuntimeException is not matched here. Other errors get only
        // the superclass handling.
        if (e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException || e is UnknownServiceException) {

            e.printStackTrace()
            alert(getString(R.string.alert_connectionfail))
        }
    }
}
