/*
 * Handles a logged-in customer's stored payment cards: it registers the customer with the payment
 * gateway, saves or removes cards there, reports each change to a back-office service, and
 * rebuilds the local Cartao table. Every path reads the customer from the auth handler's session
 * under the key "cliente", then copies its fields into a request object. Gateway requests go out
 * as XML through MaxiPagoNetworkRequester to the customer's hostMaxiPago. The back-office request
 * goes out as JSON through NetworkRequester. The public entry points start coroutines on
 * Dispatchers.IO in the activity's lifecycleScope, so the activity must be a FragmentActivity.
 */
package sb.exalla.utils

import android.app.Activity
import android.util.Base64

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.dataClasses.CadastroClienteDataClass
import sb.exalla.dataClasses.RemoverCartaoDataClass
import sb.exalla.dataClasses.SalvarCartaoClienteDataClass
import sb.exalla.model.AppContext
import sb.exalla.model.Cartao
import sb.exalla.model.Cliente
import sb.exalla.model.EnderecoEntrega

object ManageCreditCard {

    /**
     * Resolved once, when the object is first used; the !! throws at that point if the container
     * returns null for "authHandler".
     */
    private val authHandler = SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler")!!
    /**
     * One shared instance, used only to mask the card number and detect the issuer in
     * manterCartaoRetaguarda.
     */
    private val cardValidator = CardValidator()


    /**
     * Returns the launched Job; lifecycleScope cancels it when the activity is destroyed, and
     * failures go to the handler built from the activity and the two closure objects.
     */
    fun removerCartao(activity: Activity, cartao: Cartao?, cartaoDataClass: SalvarCartaoClienteDataClass) =
        activity.getScope()
            .launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(activity, ManageCreditCardRemoverCartaoClosure(activity, cartao, cartaoDataClass), ManageCreditCardRemoverCartaoClosure2),
                    block = ManageCreditCardRemoverCartaoClosure3(cartao, activity, cartaoDataClass))

    /**
     * The customer is read on the calling thread before launch; if there is no logged user or no
     * "cliente" entry, the cast of null to Cliente throws here rather than inside the coroutine.
     */
    fun manterCartao(salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass, activity: Activity, cartao: Cartao?) = run {
        val cliente = authHandler.loggedUser?.session?.get("cliente") as Cliente
        activity.getScope()
                .launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(activity, ManageCreditCardManterCartaoClosure(salvarCartaoClienteDataClass, activity, cartao), ManageCreditCardManterCartaoClosure2),
                        block = ManageCreditCardManterCartaoClosure3(salvarCartaoClienteDataClass, cliente, activity))
    }

    // The activity is expected to be a FragmentActivity
    private fun Activity.getScope() =
            (this as FragmentActivity).lifecycleScope

    /**
     * Mutates the passed data class in place, so the caller's object keeps the billing fields
     * afterwards; the caller must await the returned Deferred to get the gateway's JSONArray or
     * its exception.
     */
    internal fun salvarCartaoMaxipago(salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass, cliente: Cliente, activity: Activity): Deferred<JSONArray> = run {
        val headers = hashMapOf(
            "Content-Type" to "text/xml"
        )
        salvarCartaoClienteDataClass.apply {
            // Null cep and pais become empty strings; email, telefone and maxiPagoId are copied as
            // they are.
            cepCobranca = cliente.cep ?: ""
            emailCobranca = cliente.email
            telefoneCobranca = cliente.telefone
            paisCobranca = cliente.pais ?: ""
            codigoCliente = cliente.maxiPagoId
        }
        val maxiPagoNetworkRequester = MaxiPagoNetworkRequester().apply {
            httpMethod = "POST"
            endpoint = ""
            host = cliente.hostMaxiPago
            this.headers = headers
            // The XML is built only after the apply above has filled the billing fields; building
            // it earlier would send them unset.
            params = salvarCartaoClienteDataClass.getAsXMLString()
        }
        activity.getScope().async(Dispatchers.IO + ManageCreditCardSalvarCartaoMaxipagoInlinedCoroutineExceptionHandlerClosure(CoroutineExceptionHandler.Key),
                block = ManageCreditCardSalvarCartaoMaxipagoClosure2(maxiPagoNetworkRequester))
    }

    private fun getName(cliente: Cliente) = run {
        // Takes the text before the first single space, so "Ana Maria Souza" gives "Ana", and a
        // name starting with a space gives "".
        cliente.nome.split(" ")[0]
    }

    // Every word after the first one; falls back to the full name
    private fun getSobreNome(cliente: Cliente): String {
        val sobrenome = java.lang.StringBuilder()
        // For "Ana Maria Souza" this builds "Maria Souza " with a trailing space; for "Ana"
        // nothing is appended, so the check below returns "Ana".
        cliente.nome.split(" ").forEachIndexed { index, string ->
            if (index > 0) {
                sobrenome.append("$string ")
            }
        }
        return if (sobrenome.toString().isBlank()) {
            cliente.nome
        } else {
            sobrenome.toString()
        }
    }

    /**
     * Returns the Job of the registration request; the lambda passed as the failure callback calls
     * this function again, which re-reads the customer and launches a new request.
     */
    fun createMaxipagoId(activity: Activity): Job = run {
            val cliente = authHandler.loggedUser?.session?.get("cliente") as Cliente
            // Read even when every customer field is present; its values are used only where the
            // matching customer field is null.
            val endereco = EnderecoEntrega.getFirst()
            val maxiPagoNetworkRequester = MaxiPagoNetworkRequester()
            val headers = hashMapOf(
                    "Content-Type" to "text/xml"
            )
            val cadastroClienteDataClass = CadastroClienteDataClass(cliente.merchantIdMaxiPago, cliente.merchantKeyMaxiPago).apply {
                // Informacoes do cliente
                nomeCliente = getName(cliente)
                sobrenomeCliente = getSobreNome(cliente)
                email = cliente.email
                cep = cliente.cep ?: endereco.cep
                // Here the customer code is cpf_cliente, while the save and remove requests use
                // maxiPagoId as codigoCliente.
                codigoCliente = cliente.cpf_cliente
                // Endereco do cliente
                endereco1 = cliente.endereco1 ?: endereco.logradouro
                endereco2 = cliente.endereco2 ?: ""
                cidade = cliente.cidade ?: endereco.cidade
                estado = cliente.estado ?: endereco.estado
            }
            maxiPagoNetworkRequester.headers = headers
            maxiPagoNetworkRequester.host = cliente.hostMaxiPago
            // Serialized after the apply block, so the XML carries the names and address chosen
            // above.
            maxiPagoNetworkRequester.params = cadastroClienteDataClass.getAsXMLString()
            maxiPagoNetworkRequester.endpoint = ""
            maxiPagoNetworkRequester.httpMethod = "POST"
            activity.getScope().launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(activity, createMaxipagoIdFailure@{createMaxipagoId(activity)}, {}),
                    block = ManageCreditCardCreateMaxipagoIdClosure3(maxiPagoNetworkRequester, cliente))
        }

    /**
     * Runs the request synchronously on the calling thread and returns Unit. It looks up the auth
     * handler again instead of using the cached field.
     */
    internal fun removerCartaoMaxiPago(cartao: Cartao, activity: Activity) = run {
        val loggedUser = SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler").loggedUser
        val cliente = loggedUser?.session?.get("cliente") as Cliente
        val maxiPagoNetworkRequester = MaxiPagoNetworkRequester()
        val headers = hashMapOf(
                "Content-Type" to "text/xml"
        )
        val removerCartaoDataClass = RemoverCartaoDataClass(cliente.merchantIdMaxiPago, cliente.merchantKeyMaxiPago ).apply {
            codigoCliente = cliente.maxiPagoId
            // The card's token is what identifies it to the gateway; the card number is not sent.
            token = cartao.token
        }
       maxiPagoNetworkRequester.apply {
           host = cliente.hostMaxiPago
           endpoint = ""
           this.headers = headers
           httpMethod = "POST"
           params = removerCartaoDataClass.getAsXMLString()
       }
        // The response is only printed; nothing is parsed or returned to the caller.
        println(maxiPagoNetworkRequester.request().toString())
    }

    internal fun manterCartaoRetaguarda(tokenCartao: String, context: Activity, salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass, remover: Boolean) = run {
        val cliente = authHandler.loggedUser?.session?.get("cliente") as Cliente
        // Fails before any network work when the customer has no gateway id, since idCliente below
        // depends on it.
        if (cliente.maxiPagoId.isNullOrBlank()) throw Exception("maxiPagoId isNullOrBlank")

        val networkRequester = NetworkRequester()
        val headers = hashMapOf<String, String>()
        val params = JSONObject()

        networkRequester.apply {
            host = Security.getHost("cartao")
            certificate = ExallaEntityLoader.certificate
            endpoint = ""
            serializationType = NetworkRequester.SerializationType.JSON
            httpMethod = "POST"
            // The header value is the Base64 of "username:password", taken from string resources.
            headers.put("Authorization", Base64.encodeToString("${context.getString(R.string.app_request_username)}:${context.getString(R.string.app_request_password)}".toByteArray(), Base64.DEFAULT))
            this.headers = headers
        }

        with(params) {
            put("empresa_id", AppContext.getFirst().empresa_id)
            // Social-network accounts log in by email, others by cpf_cliente.
            put("login", if (cliente.redeSocial) cliente.email else cliente.cpf_cliente)
            // An empty or blank cpf_cnpj falls back to cpf_cliente.
            put("chave", cliente.cpf_cnpj.takeIf { it.isNotBlank() } ?: cliente.cpf_cliente)
            put("idCliente", cliente.maxiPagoId)
            // Uses the masked number when hideCardNum returns one; otherwise it uses the number
            // stored locally for the same token, then "".
            put("cartao", (
                    cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao)
                        ?:
                        Cartao.get("token = ?", tokenCartao)?.numero
                        ?: ""
                    )
            )
            // The issuer is detected from the unmasked number in the data class, not from the
            // masked value above.
            put("bandeira", cardValidator.getIssuer(salvarCartaoClienteDataClass.numeroCartao).bandeira)
            put("anoVenc", salvarCartaoClienteDataClass.anoVencimento)
            put("mesVenc", salvarCartaoClienteDataClass.mesVencimento)
            put("portador", salvarCartaoClienteDataClass.nomePortadorCartao)
            put("token", tokenCartao)
            // The same payload serves both saving and removal; this flag tells them apart.
            put("remover", remover)
        }
        networkRequester.params = params
        // Its result is the function's value through run.
        networkRequester.request()
    }

    internal fun atualizarTabelaCartao(jsonCartoes: JSONArray) = run {
        // The table is cleared first, so cards missing from the server list disappear locally, and
        // an empty array leaves the table empty.
        Cartao.deleteAll()
        for (i in 0 until jsonCartoes.length()) {
            val obj = jsonCartoes.getJSONObject(i)
            val cartao = Cartao().apply {
                // getString throws if a key is missing; cards saved before that element stay, but
                // the earlier contents are already deleted.
                nomePortador = obj.getString("portador")
                mesVenc = obj.getString("mesVenc")
                anoVenc = obj.getString("anoVenc")
                bandeira = obj.getString("bandeira")
                token = obj.getString("token")
                numero = obj.getString("cartao")
                chaveCliente = obj.getString("chave")
                loginCliente = obj.getString("login")
            }
            cartao.save()
        }
    }
}
