/*
 * Lists the client's delivery addresses from EnderecoEntrega.list() in a RecyclerView and lets the
 * user add, edit or remove them. Adding and editing both open AddEnderecoDialog with a Bundle that
 * holds an OnDismiss callback, which reloads the whole list; editing also puts the chosen address
 * under "enderecoEntrega". Removing posts the address with a "remover" flag to the "endereco" host
 * on an IO coroutine, then deletes it locally. The empty-list message is refreshed after each
 * change. The adapter is only created in onActivityCreated, so listaVazia and every callback
 * depend on that having run first.
 */
package sb.exalla.view.cliente

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.extensions.runOnUiThread
import sb.exalla.interfaces.OnDismiss
import sb.exalla.model.AppContext
import sb.exalla.model.Cliente
import sb.exalla.model.EnderecoEntrega
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.NetworkRequester
import sb.exalla.utils.Security
import sb.exalla.view.BaseFragment
import sb.exalla.view.adapters.ListaEnderecoRecyclerAdapter
import sb.exalla.view.dialogs.AddEnderecoDialog

class ListaEnderecoCliente : BaseFragment() {

    /**
     * Set to a new instance each time a dialog is shown; onPause checks isInitialized because the
     * user may never have opened one.
     */
    private lateinit var addEnderecoDialog: AddEnderecoDialog

    /**
     * Created in onActivityCreated; touching it earlier through listaVazia or a callback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ListaEnderecoRecyclerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.endereco_cliente_fragment_layout,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbar()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context = requireContext()

        // At least one address must remain: with itemCount 1 the user only gets a warning dialog,
        // while with 2 the request starts and the row leaves the adapter at once, before the
        // server answers.
        val onRemover: (EnderecoEntrega) -> Unit = {
            if (adapter.itemCount>1) {
                activity?.runOnUiThread {
                    deletarEndereco(it)
                    adapter.removeItem(it)
                }
            } else AlertDialog.Builder(requireContext(), R.style.MaterialDialog)
                .setTitle(R.string.view_enderecoclientefragment_proibido_remover_title)
                .setMessage(R.string.view_enderecoclientefragment_proibido_remover_msg)
                .setNeutralButton(R.string.ok, null)
                .create()
                .show()
        }

        val onAlterar: (EnderecoEntrega) -> Unit = {
            alterarEndereco(it)
        }

        adapter = ListaEnderecoRecyclerAdapter(context, onRemover, onAlterar)

        view?.let { rootView ->
            rootView.findViewById<RecyclerView>(R.id.lista_enderecos)
                ?.apply { adapter = this@ListaEnderecoCliente.adapter }
            rootView.findViewById<RecyclerView>(R.id.lista_enderecos)
                ?.apply { layoutManager = LinearLayoutManager(context) }

            // The add Bundle has no "enderecoEntrega" entry, and the same Bundle is reused on
            // every FAB tap, so its "onDismiss" entry is overwritten each time.
            val dialogArguments = Bundle()

            activity?.runOnUiThread {
                adapter.addAll(EnderecoEntrega.list())
                listaVazia()
            }

            rootView.findViewById<FloatingActionButton>(R.id.add_endereco)?.setOnClickListener {
                exibirDialogEndereco(dialogArguments)
            }
        }
    }

    /**
     * Shows msg_lista_vazia when the adapter holds zero items and sets it to GONE otherwise, so it
     * must run after every change to the adapter's contents.
     */
    fun listaVazia() {
        if (adapter.itemCount == 0) {
            view?.findViewById<TextView>(R.id.msg_lista_vazia)
                ?.apply {
                    visibility = View.VISIBLE
                }
        } else view?.findViewById<TextView>(R.id.msg_lista_vazia)
            ?.apply {
                visibility = View.GONE
            }
    }

    private fun exibirDialogEndereco(dialogArguments: Bundle) {
        addEnderecoDialog = AddEnderecoDialog()
        addEnderecoDialog.arguments = dialogArguments

        // On dismissal the callback clears the adapter and reloads every stored address, so
        // additions or edits made in the dialog appear in the list.
        dialogArguments.putSerializable("onDismiss", object : OnDismiss {
            override fun dismissed() {
                runOnUiThread {
                    adapter.clear()
                    adapter.addAll(EnderecoEntrega.list())
                    listaVazia()
                }
            }
        })

        addEnderecoDialog.show(
            childFragmentManager,
            AddEnderecoDialog::class.java.simpleName
        )
    }

    /**
     * Requires a logged-in user: loggedUser!! throws if it is null, and the session must hold a
     * Cliente under "cliente" or the cast fails.
     */
    fun deletarEndereco(endereco: EnderecoEntrega) {
        (SBApplication.getIocContainer().get("authHandler") as ExallaAuthHandler)
            .loggedUser!!
            .apply {
                val requester = NetworkRequester()
                requester.host = Security.getHost("endereco")
                // The header value is the Base64 of "username:password" taken from string
                // resources; flag 0 is Base64.DEFAULT.
                requester.headers = HashMap<String, String>().apply {
                    put(
                        "Authorization",
                        Base64.encodeToString(
                            "${getString(R.string.app_request_username)}:${getString(R.string.app_request_password)}".toByteArray(),
                            0
                        )
                    )
                }
                requester.endpoint = ""
                requester.serializationType = NetworkRequester.SerializationType.JSON
                requester.httpMethod = "POST"
                requester.certificate = ExallaEntityLoader.certificate

                val cliente = session["cliente"] as Cliente

                requester.params = JSONObject().apply {
                    put("empresa_id", AppContext.getFirst().empresa_id)
                    // Social-network clients log in by e-mail, the others by CPF.
                    put("login", if (cliente.redeSocial) cliente.email else cliente.cpf_cliente)
                    put("cep", endereco.cep)
                    put("logradouro", endereco.logradouro)
                    put("numero", endereco.numero)
                    put("bairro", endereco.bairro)
                    put("complemento", endereco.complemento)
                    put("pontoReferencia", endereco.pontoReferencia)
                    put("cidade", endereco.cidade)
                    put("estado", endereco.estado)
                    put("idendereco", endereco.codigo)
                    put("remover", true)
                }

                // The exception handler is given a lambda that calls deletarEndereco again with
                // the same address, plus a no-op lambda.
                lifecycleScope.launch(
                    Dispatchers.IO +
                            CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                                requireActivity(),
                                {
                                    deletarEndereco(endereco)
                                },
                                {
                                    /* noop */
                                }
                            )
                ) {
                    // The local delete runs only if request() returns without throwing.
                    requester.request()
                    endereco.delete()
                }.invokeOnCompletion {
                    activity?.runOnUiThread {
                        listaVazia()
                    }
                }
            }
    }

    private fun alterarEndereco(endereco: EnderecoEntrega) {
        val dialogArguments = Bundle()
        dialogArguments.putSerializable(
            "enderecoEntrega",
            endereco
        )
        exibirDialogEndereco(dialogArguments)
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.view_principalmenu_enderecos)
    }

    /**
     * Closes any address dialog left open before the fragment pauses.
     */
    override fun onPause() {
        if (this::addEnderecoDialog.isInitialized)
            addEnderecoDialog.dismiss()
        super.onPause()
    }

    override fun onBackPressed() {
        unchain()
    }

}
