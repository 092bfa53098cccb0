/*
 * Implements the app's AuthHandler by sending JSON requests through
 * ExallaEntityLoader.invokeExalla and turning the replies into local records. login clears the
 * stored Cliente rows and posts the credentials with device data. When the reply's "status" is
 * true, it rebuilds Cliente and ListaCliente, keeps the returned "chave" in a LocalSession under
 * "key" and marks AppContext as logged in. The other calls read empresa_id from the first
 * AppContext and the login from the first stored Cliente, so they depend on an earlier successful
 * login. Each call overwrites the shared dataNode with its reply; some payloads go through
 * Criptografia.encriptografar and others are sent as plain JSON.
 */
package sb.exalla.custom

import android.location.Location
import android.os.Build
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId

import org.json.JSONObject

import sb.core.auth.AuthHandler
import sb.core.auth.User
import sb.core.auth.support.LocalSession
import sb.core.data.DataNode
import sb.core.foundation.SBApplication
import sb.core.online.RemoteMethodClient
import sb.core.online.criptografia.Criptografia
import sb.exalla.model.AppContext
import sb.exalla.model.Cliente
import sb.exalla.model.ListaCliente
import sb.exalla.model.Pedido_cadastrado

class ExallaAuthHandler : AuthHandler {

    private val log = ExallaAuthHandler::class.java.simpleName

    /**
     * Set only after a successful login and cleared by logout; getLoggedUser returns it as is.
     */
    private var user: User? = null
    private var ctx: AppContext? = null
    /**
     * Holds only the reply of the most recent call, because every method overwrites it.
     */
    private var dataNode: DataNode? = null

    private var webserviceClient: RemoteMethodClient? = null

    private var webserviceClientMerchant: RemoteMethodClient? = null

    init {
        SBApplication.injectDependencies(this)
    }

    override fun getLoggedUser(): User? {
        return user
    }

    @Throws(Exception::class)
    override fun login(login: String, password: String, params: Map<String, Any>) {

        // Runs before any validation, so even a login that fails on empty fields or on the
        // server's reply leaves no stored Cliente.
        if (Cliente.list() != null) {
            Cliente.deleteAll()
        }
        // A "location" entry of another type falls back to null instead of failing, and a missing
        // entry is also null.
        val location: Location? = try {
            params["location"] as Location?
        } catch (e: ClassCastException) {
            null
        }

        if (login.isEmpty() || password.isEmpty()) {
            throw Exception("Campos Vazios")
        }

        val ctx = AppContext.getFirst()

        val jsonObject = JSONObject()
        jsonObject.put("empresa_id", ctx.empresa_id)
        jsonObject.put("login", login)
        jsonObject.put("senha", password)

        // Without a location both keys are still sent, as empty strings.
        if (location == null) {
            jsonObject.put("latitude", "")
            jsonObject.put("longitude", "")
        } else {
            jsonObject.put("latitude", location.latitude)
            jsonObject.put("longitude", location.longitude)
        }

        //MARCA E MODELO DO APARELHO
        jsonObject.put("aparelho", Build.BRAND + " " + Build.MODEL)

        //AVALIA A VERSAO DO ANDROID (23 = M - 24= N)
        jsonObject.put("so", "Android SDK " + Build.VERSION.SDK_INT)

        //INSTANCIA O TOKEN ID - (NECESSARIO DO FCM)
        val tokenid = FirebaseInstanceId.getInstance()

        //PEGA DO TOKENID O TOKEN
        jsonObject.put("token", tokenid.getToken())
        jsonObject.put("versao", "1.0.0")//versao

        // The payload is encrypted before sending, and the reply is kept in dataNode for the
        // checks below.
        dataNode = ExallaEntityLoader.invokeExalla("iniciar", Criptografia.encriptografar(jsonObject.toString()))

        Log.d(log, "--- STATUS " + dataNode!!.getAttr("status").bool())

        // A false status aborts with the server's "info" text as the message.
        if (!dataNode!!.getAttr("status").bool()) {
            val bag = dataNode!!.getAttr("info").str()
            throw RuntimeException(bag)
        } else {
            Cliente.deleteAll()

            val session = LocalSession()

            val cliente = Cliente()
            // The same "chave" goes into the session under "key", which logout sends back, and
            // into cliente.codigo, which verificarUsuarioVenda and verificarUsuarioClub send.
            session.put("key", dataNode!!.getAttr("chave").str())
            cliente.nome = dataNode!!.getAttr("nome").str()
            cliente.codigo = dataNode!!.getAttr("chave").str()
            cliente.nome_fantasia = dataNode!!.getAttr("nome_fantasia").str()
            cliente.email = dataNode!!.getAttr("email").str()
            cliente.telefone = dataNode!!.getAttr("telefone").str()
            cliente.cpf_cnpj = dataNode!!.getAttr("cpf_cnpj").str()
            cliente.cpf_cliente = dataNode!!.getAttr("cpf_usuario").str()
            // The password is stored only in its encrypted form.
            cliente.senha = Criptografia.encriptografar(password)
            cliente.foto_url = dataNode!!.getAttr("imagem").str()
            cliente.merchantIdMaxiPago = dataNode!!.getAttr("merchant_id").str()
            cliente.merchantKeyMaxiPago = dataNode!!.getAttr("merchant_key").str()
            cliente.hostMaxiPago = dataNode!!.getAttr("host_maxipago").str()
            cliente.save()

            // CADASTRAR CLIENTE PARA SELECIONAR CASO HAJA MAIS DE UM
            session.put("cliente", cliente)

            val arrayCliente = ArrayList<Any>()
            Log.d(log, "--- ListaCliente ANTES " + ListaCliente.list().size)
            // The list is emptied first, so it only ever holds the clients from the latest reply.
            ListaCliente.deleteAll()
            Log.d(log, "--- ListaCliente DEPOIS " + ListaCliente.list().size)
            val lista: MutableList<ListaCliente> = ArrayList()
            arrayCliente.clear()

            // Each nested node of "cliente" becomes one saved ListaCliente row with cpf_cnpj,
            // chave and nome_fantasia; an empty array leaves the table empty.
            for (clientes in dataNode!!.getAttr("cliente").nestedNodes) {
                Log.d(log, "--- cliente fantasia " + clientes.getAttr("nome_fantasia").value)
                Log.d(log, "--- cliente cpf/cnpj " + clientes.getAttr("cpf_cnpj").value)
                Log.d(log, "--- cliente chave " + clientes.getAttr("chave").value)
                val dataCliente = ListaCliente()
                dataCliente.cpf_cliente = clientes.getAttr("cpf_cnpj").value
                dataCliente.codigo = clientes.getAttr("chave").value
                dataCliente.nome_fantasia = clientes.getAttr("nome_fantasia").value
                dataCliente.save()
                lista.add(dataCliente)
            }

            // The user and the logged-in flag are saved before the "troca" check, so the
            // SecurityException below leaves the session logged in.
            user = User(login, session)
            ctx.distribuidor_isLogged = true
            ctx.save()

            val trocar = dataNode!!.getAttr("troca").str()
            // If the "troca" text contains "null", login ends normally. Any other text is thrown
            // as a SecurityException for the caller to handle after a login that has otherwise
            // succeeded.
            if (!trocar.contains("null")) {
                throw SecurityException(dataNode!!.getAttr("troca").str())
            }
        }
    }

    @Throws(Exception::class)
    override fun logout() {
        val jsonObject = JSONObject()
        // Requires a logged user: with none, loggedUser!! throws. The reply's status is not
        // checked.
        jsonObject.put("chave", loggedUser!!.session.get("key"))
        dataNode = ExallaEntityLoader.invokeExalla("finalizar", Criptografia.encriptografar(jsonObject.toString()))
        // The user is cleared only after the remote call returns; if invokeExalla throws, the user
        // stays set.
        this.user = null
    }

    @Throws(Exception::class)
    fun trocarSenha(senha: String, novaSenha: String, repetirNovaSenha: String) {
        this.ctx = AppContext.getFirst()
        val cliente = Cliente.getFirst()

        val jsonObject = JSONObject()
        jsonObject.put("empresa_id", ctx!!.empresa_id)
        // The login sent is cpf_cliente, which login filled from the reply's "cpf_usuario".
        jsonObject.put("login", cliente.cpf_cliente)
        jsonObject.put("senha", senha)
        jsonObject.put("novasenha", novaSenha)

        this.dataNode = ExallaEntityLoader.invokeExalla("trocarsenha", Criptografia.encriptografar(jsonObject.toString()))

        if (!dataNode!!.getAttr("status").bool()) {
            // A false status surfaces the server's "info" as an IllegalAccessException.
            throw IllegalAccessException(dataNode!!.getAttr("info").toString())
        }
    }

    @Throws(Exception::class)
    fun atualizarFoto(photoString: String) {

        this.ctx = AppContext.getFirst()
        val cliente = Cliente.getFirst()

        val jsonObject = JSONObject()
        jsonObject.put("empresa_id", ctx!!.empresa_id)
        jsonObject.put("login", cliente.cpf_cliente)
        jsonObject.put("imagem", photoString)

        // The photo string is sent as plain JSON, and the reply is stored without a status check.
        dataNode = ExallaEntityLoader.invokeExalla("uploadperfil", jsonObject.toString())
    }


    @Throws(Exception::class)
    fun duplicarPedido(pedidoCadastrado: Pedido_cadastrado): DataNode {
        this.ctx = AppContext.getFirst()

        val jsonObject = JSONObject()
        jsonObject.put("empresa_id", ctx!!.empresa_id)
        val cliente = Cliente.getFirst()
        jsonObject.put("login", cliente.cpf_cliente)
        jsonObject.put("codigo_pedido", pedidoCadastrado.codigo_pedido)

        // Returns the raw reply so the caller can inspect the copied order itself.
        return ExallaEntityLoader.invokeExalla("copiarpedido", jsonObject.toString())

    }

    /** Marca ou desmarca o produto como favorito do cliente (favoritado é o estado atual). */
    @Throws(Exception::class)
    fun favoritarProduto(codigo: String, favoritado: Boolean) {
        this.ctx = AppContext.getFirst()

        val jsonObject = JSONObject()
        jsonObject.put("empresa_id", ctx!!.empresa_id)
        jsonObject.put("login", Cliente.getFirst().cpf_cliente)
        jsonObject.put("codigo", codigo)
        // Sends the opposite of the current state, e.g. favoritado = true sends "favorito": false.
        jsonObject.put("favorito", !favoritado)

        this.dataNode = ExallaEntityLoader.invokeExalla("favoritar", jsonObject.toString())

        if (!dataNode!!.getAttr("status").bool()) {
            throw IllegalAccessException(dataNode!!.getAttr("info").value)
        }
    }

    @Throws(Exception::class)
    fun esqueceuSenha(email: String) {
        this.ctx = AppContext.getFirst()

        val jsonObject = JSONObject()
        jsonObject.put("empresa_id", ctx!!.empresa_id)
        // The e-mail is sent under the "login" key, since the user is not logged in at this point.
        jsonObject.put("login", email)

        this.dataNode = ExallaEntityLoader.invokeExalla("esqueceusenha", Criptografia.encriptografar(jsonObject.toString()))

        if (!dataNode!!.getAttr("status").bool()) {
            throw IllegalAccessException(dataNode!!.getAttr("info").value)
        }
    }

    fun setWebserviceClient(webserviceClient: RemoteMethodClient) {
        this.webserviceClient = webserviceClient
    }

    fun setWebserviceClientMerchant(webserviceClientMerchant: RemoteMethodClient) {
        this.webserviceClientMerchant = webserviceClientMerchant
    }

    @Throws(Exception::class)
    fun verificarUsuarioVenda(): DataNode {
        Log.d(log, "--- VERIFICAR USUARIO")
        this.ctx = AppContext.getFirst()

        val jsonObject = JSONObject()
        jsonObject.put("empresa_id", ctx!!.empresa_id)
        // Sends both the key saved at login and the user's cpf, and returns the reply without
        // checking its status.
        jsonObject.put("chave", Cliente.getFirst().codigo)
        jsonObject.put("login", Cliente.getFirst().cpf_cliente)

        return ExallaEntityLoader.invokeExalla("verificarconta", Criptografia.encriptografar(jsonObject.toString()))
    }

    @Throws(Exception::class)
    fun verificarUsuarioClub(): DataNode {
        this.ctx = AppContext.getFirst()
        val jsonObject = JSONObject()
        jsonObject.put("empresa_id", ctx!!.empresa_id)
        // Uses the same "verificarconta" method as verificarUsuarioVenda, but sends the key as
        // "conta" plus a fixed "solucao" of "clube" and no login.
        jsonObject.put("conta", Cliente.getFirst().codigo)
        jsonObject.put("solucao", "clube")

        return ExallaEntityLoader.invokeExalla("verificarconta", Criptografia.encriptografar(jsonObject.toString()))
    }

}
