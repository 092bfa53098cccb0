/*
 * Shows the local client list as cards, highlights the card of the current client, and lets the
 * user switch the active client or open a registration dialog. Rows come from the query in
 * getSelect, and onItemRendering reads them by column position. Confirming a card copies that
 * row's fields into the session's Cliente, saves it, and chains to PedidoControleDeAbertura.
 * setAuthHandler must have been called before any card is clicked, because the click handler uses
 * authHandler with !!.
 */
package sb.exalla.view.cliente

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
import java.io.FileNotFoundException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.InputMismatchException
import java.util.concurrent.TimeoutException
import org.json.JSONObject
import sb.core.data.DataNode
import sb.core.foundation.SBApplication
import sb.core.online.RemoteMethodClient
import sb.core.online.criptografia.Criptografia
import sb.core.util.AsyncRunnable
import sb.core.view.BaseCollectionFragment
import sb.core.view.OpcaoItem
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.model.Cliente
import sb.exalla.model.ListaCliente
import sb.exalla.utils.CPFCnpjValidator
import sb.exalla.utils.CpfCnpjMask
import sb.exalla.view.dialogs.CadastroClienteDialog
import sb.exalla.view.pedido.PedidoControleDeAbertura

class ClientesCollection : BaseCollectionFragment() {
    internal val log = ClientesCollection::class.java.simpleName

    private var authHandler: ExallaAuthHandler? = null

    private var webserviceClient: RemoteMethodClient? = null

    private lateinit var novoCadastro : OpcaoItem

    internal var response: DataNode? = null

    private val cpfCnpjMask = CpfCnpjMask()

    /**
     * Fetched once when the fragment is constructed and not reassigned in this class.
     */
    internal var ctx: AppContext? = AppContext.getFirst()

    /**
     * Also fetched only at construction. onItemRendering compares each row's CPF/CNPJ against this
     * object to pick the highlight.
     */
    internal var cliente = Cliente.getFirst()

    internal var telephonyManager: TelephonyManager? = null

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)

        collectionType = CollectionType.CARDS
        setItemResLayout(R.layout.cliente_card_item)

        Log.d(log, "--- ON INIT ")
    }

    /**
     * Column order matters: onItemRendering reads index 1 as cpf_cliente and index 2 as
     * nome_fantasia.
     */
    override fun getSelect(): String {
        return "SELECT UID, cpf_cliente, nome_fantasia FROM ListaCliente"
    }

    override fun getItemTemplate(): String {
        return ""
    }

    override fun onItemClick(holder: CollectionItemHolder, listaClienteUID: String) {
        super.onItemClick(holder, listaClienteUID)

        // The body runs only when the user accepts the confirmation dialog.
        confirm(R.string.confirm_troca_cliente, DialogInterface.OnClickListener { di, i ->

            var listaCliente = ListaCliente.get(listaClienteUID)

            Log.d(log,  "--- TAB listaCliente size " + ListaCliente.list().size)
            Log.d(log, "--- listaCliente nome " + listaCliente.nome_fantasia)
            Log.d(log, "--- listaCliente cpf " + listaCliente.cpf_cliente)
            Log.d(log, "--- listaCliente cod " + listaCliente.codigo)

            // Mutates the Cliente held in the logged user's session, so the switch reaches later
            // screens as well as the saved record.
            var cliente = authHandler!!.loggedUser!!.session.get("cliente") as Cliente
            Log.d(log, "--- CLI ATU cod " + cliente.codigo)
            Log.d(log, "--- CLI ATU " + cliente.nome_fantasia)
            cliente.cpf_cnpj = listaCliente.cpf_cliente
            cliente.codigo = listaCliente.codigo
            cliente.nome_fantasia = listaCliente.nome_fantasia
            cliente.save()

            // Runs after save() so the next screen starts with the newly chosen client.
            chain(PedidoControleDeAbertura())
        });
    }

    override fun onReady() {
        Log.d(log,"--- ON READY")
        // The returned item is kept so aoSelecionarOpcao can recognise it when it is selected.
        novoCadastro = adicionarOpcao("Cadastro", R.drawable.ic_novo_cliente)
    }

    override fun aoSelecionarOpcao(opcao: OpcaoItem) {
        super.aoSelecionarOpcao(opcao)

        when (opcao) {
            // Reloads the list when the dialog closes, so a client registered there appears
            // without leaving the screen.
            novoCadastro -> CadastroClienteDialog(requireActivity()).apply { setOnDismissListener { reloadLocal() } }.show()
        }
    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {
        super.onItemRendering(holder, context, cursor)

        Log.d(log, "--- ON ITEM RENDERING")

        // The mask is for display only. The highlight check below compares against the raw column
        // value.
        var cnpjMascara  = cpfCnpjMask.putMask(cursor.getString(1))
        Log.d(log, "--- cnpj " + cnpjMascara)

        var textNome = holder.itemView.findViewById<TextView>(R.id.collectionCliente_nomeFantasia)
        textNome.text = cursor.getString(2)

        var textCnpj = holder.itemView.findViewById<TextView>(R.id.collectionCliente_cnpj)
        textCnpj.text = cnpjMascara


        var layoutCliente = holder.itemView.findViewById<LinearLayout>(R.id.llCollectionCliente)
        // Both branches set a color because card views can be reused, and a highlight left over
        // from an earlier row must be cleared. When cliente is null, the highlight branch is not
        // taken unless the column value is also null.
        if(cliente?.cpf_cnpj == cursor.getString(1)){
            layoutCliente.setBackgroundColor(Color.LTGRAY)
        }
        else{
            layoutCliente.setBackgroundColor(Color.WHITE)
        }

    }

    override fun onVisible() {
        super.onVisible()
        // Throws if the fragment is not attached to an activity.
        activity!!.title = getString(R.string.menu_properties_cliente)
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    fun setWebserviceClient(webserviceClient: RemoteMethodClient) {
        this.webserviceClient = webserviceClient
    }
}
