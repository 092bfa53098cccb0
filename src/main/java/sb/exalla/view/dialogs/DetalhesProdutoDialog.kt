/*
 * Shows the server-side detail page of one product in a dialog. When the dialog is created,
 * obterDetalhesProduto launches a coroutine on the host activity's lifecycleScope. That coroutine
 * awaits obterDetalhesProdutoAsync, which POSTs the logged-in client's identifiers and the product
 * code and returns the "html" field of the reply. The HTML is then loaded into the WebView on the
 * UI thread. The progress bar gives way to the WebView and the OK button only once the page
 * reports it has finished.
 */
package sb.exalla.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.model.Cliente
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.NetworkRequester
import sb.exalla.utils.Security
import sb.exalla.view.menu.MainActivityMenu

class DetalhesProdutoDialog(val activity: Activity, private val codigoProduto: String) : Dialog(activity, R.style.MaterialDialog) {
    /**
     * Resolved when the dialog is constructed, so a logged-in user whose session holds a "cliente"
     * entry is a precondition; if the chain yields null, the cast to non-null Cliente throws.
     */
    val cliente: Cliente = (SBApplication.getIocContainer().get("authHandler") as ExallaAuthHandler).loggedUser?.session?.get("cliente") as Cliente

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.detalhes_produto_dialog_layout)

        // Must follow setContentView, because the result is written into views looked up with
        // findViewById.
        obterDetalhesProduto()

        findViewById<Button>(R.id.ok_btn).setOnClickListener { this.dismiss() }
    }

    /**
     * The host activity must be a MainActivityMenu, or the cast throws. The exception handler is
     * given a lambda that calls this method again, plus an empty lambda.
     */
    private fun obterDetalhesProduto() {
        (this.activity as MainActivityMenu).lifecycleScope.launch(
            Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                activity,
                { obterDetalhesProduto() },
                {}
            )
        ) {
            // The await resumes on the IO dispatcher, and apply makes the HTML string the
            // receiver. View work is therefore posted with runOnUiThread.
            obterDetalhesProdutoAsync().await().apply {
                this@DetalhesProdutoDialog.activity.runOnUiThread {
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, this, "text/html", "UTF-8", null)

                    findViewById<WebView>(R.id.webView).settings.apply {
                        loadWithOverviewMode = true
                        useWideViewPort = true
                    }

                    // The client is set in the same UI-thread task as the load call, so the page's
                    // completion callbacks reach it.
                    findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            // Hiding the progress bar and revealing the page and the OK button
                            // together means the dialog offers no OK button until loading ends.
                            findViewById<WebView>(R.id.webView).post {
                                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                                findViewById<Button>(R.id.ok_btn).visibility = View.VISIBLE
                            }
                        }

                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            // Delegating to the default returns false, so tapped links load inside
                            // this WebView.
                            return super.shouldOverrideUrlLoading(view, request)
                        }
                    }
                }
            }
        }
    }

    fun obterDetalhesProdutoAsync(): Deferred<String> {
        // Throws if no AppContext record exists.
        val appContext = AppContext.getFirst()!!

        // The request is built on the calling thread; only request() runs on the IO dispatcher.
        val networkRequester = NetworkRequester().also {
            it.certificate = ExallaEntityLoader.certificate
            it.host = Security.getHost("detalheproduto")
            it.endpoint = ""

            it.httpMethod = "POST"

            it.headers = HashMap<String, String>().apply {
                put(
                    "Authorization",
                    "Basic " + Base64.encodeToString(
                        (context.getString(R.string.app_request_username) + ":" + context.getString(
                            R.string.app_request_password
                        )).toByteArray(), Base64.DEFAULT
                    )
                )
            }

            it.serializationType = NetworkRequester.SerializationType.JSON
            it.params = JSONObject().apply {
                // Social-login clients are identified by email, and all others by cpf_cliente.
                put("login", if (cliente.redeSocial) cliente.email else cliente.cpf_cliente)
                put("empresa_id", appContext.empresa_id)
                // A blank cpf_cnpj, such as "" or "  ", falls back to cpf_cliente.
                put("chave", cliente.cpf_cnpj.ifBlank { cliente.cpf_cliente })
                put("produto", codigoProduto)
            }
        }

        return (this.activity as MainActivityMenu).lifecycleScope.async(Dispatchers.IO) {
            // The reply is read as an array whose first object carries "html". Any failure is
            // stored in the Deferred and rethrown at await in obterDetalhesProduto.
            networkRequester.request().getJSONObject(0)
                    .getString("html")
        }
    }
}
