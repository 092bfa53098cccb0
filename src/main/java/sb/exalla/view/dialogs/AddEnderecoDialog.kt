/*
 * Shows a full-screen dialog form for creating or editing a delivery address, and sends the
 * address to a remote address service. onViewCreated wires up the view: a state spinner, touch
 * listeners that start a background lookup when the trailing icon of the postal code or street
 * field is tapped, a toolbar menu, and a list whose picked row fills part of the form. If the
 * arguments carry an existing address, its values prefill the form, and its code is sent as
 * idendereco on save. Saving replaces the locally stored addresses with the list the server
 * returns, and throws unless the typed postal code is marked deliverable.
 */
package sb.exalla.view.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText

import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.custom.exception.ServerException
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.interfaces.OnDismiss
import sb.exalla.model.AppContext
import sb.exalla.model.Cliente
import sb.exalla.model.EnderecoEntrega
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.GetAddressInfo
import sb.exalla.utils.NetworkRequester
import sb.exalla.utils.Security
import sb.exalla.view.adapters.ListaCepRecyclerAdapter

/**
 * Implements OnTouchListener so that one instance can handle icon taps on both the postal code
 * field and the street field.
 */
class AddEnderecoDialog : DialogFragment(), View.OnTouchListener {
    /**
     * Filled in onViewCreated from the estados string array. The same adapter maps a state name to
     * a spinner position on prefill and maps the selected position back to a name on save, so both
     * directions depend on that array's order.
     */
    internal lateinit var ufAdapter: ArrayAdapter<String>
    /**
     * Stays null for a new address and is set only from the enderecoEntrega argument. Only its
     * codigo is read again, when building the save request.
     */
    private var enderecoEntrega: EnderecoEntrega? = null
    /**
     * Assigned in onViewCreated before the RecyclerView is bound to it. The item click listener
     * reads entries back through this field.
     */
    internal lateinit var adapter: ListaCepRecyclerAdapter

    /**
     * Consumes only an ACTION_UP whose raw x falls within the width of the end compound drawable
     * (index 2), measured back from the view's right edge. For example, with right 1000 and an
     * icon 64 wide, a release at 940 starts the lookup and returns true, while a release at 900
     * returns false so the field handles it normally.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        v?.performClick()
        val editText = v as EditText
        if (event?.action == MotionEvent.ACTION_UP) {
            if (event.rawX >= (editText.right - editText.compoundDrawables[2].bounds.width())) {
                obterDadosEndereco(v)
                return true
            }
        }
        return false
    }

    /**
     * Shows the progress bar, then launches the lookup in lifecycleScope on Dispatchers.IO with an
     * exception handler built from the activity. The launch block and the completion handler
     * receive the same result reference, so both work on one shared JSONArray holder.
     */
    internal fun obterDadosEndereco(view: View?) {
        // Only text fields trigger an address lookup
        view as EditText
        val getAddresInfo = GetAddressInfo()
        // The reference starts holding an empty JSONArray. It is atomic because the coroutine and
        // its completion callback may touch it on different threads.
        val result = AtomicReference<JSONArray?>(JSONArray())
        // The safe call skips the progress bar when the layout has none.
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        lifecycleScope.launch(
            Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                requireActivity(),
                AddEnderecoDialogObterDadosEnderecoClosure,
                AddEnderecoDialogObterDadosEnderecoClosure2
            ),
            block = AddEnderecoDialogObterDadosEnderecoClosure3(this, result, view, getAddresInfo)
        ).invokeOnCompletion(AddEnderecoDialogObterDadosEnderecoClosure4(this, view, result))
    }

    /**
     * Returns true only when both the street and city fields hold at least one character. Text
     * made only of spaces still counts as filled.
     */
    internal fun validarBuscaPorCep(): Boolean {
        if (requireView().findViewById<TextInputEditText>(R.id.endereco_input).text!!.isEmpty()) return false
        if ("${requireView().findViewById<TextInputEditText>(R.id.cidade_input).text}".isEmpty()) return false
        return true
    }

    /**
     * Only these five fields are required; complemento, referencia and apelido may stay empty. The
     * !! assertions throw if a field's text is null.
     */
    internal fun formIsValid(): Boolean {
        if (requireView().findViewById<TextInputEditText>(R.id.cep_input).text!!.isEmpty()) return false
        if (requireView().findViewById<TextInputEditText>(R.id.endereco_input).text!!.isEmpty()) return false
        if (requireView().findViewById<TextInputEditText>(R.id.num_input).text!!.isEmpty()) return false
        if (requireView().findViewById<TextInputEditText>(R.id.bairro_input).text!!.isEmpty()) return false
        if (requireView().findViewById<TextInputEditText>(R.id.cidade_input).text!!.isEmpty()) return false
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.add_endereco_dialog_layout, container, false)

        return view
    }

    /**
     * ufAdapter has to be attached before the prefill block below, because setSelection looks up
     * positions through it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.MaterialDialog)

        ufAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1)
        for (s in resources.getStringArray(R.array.estados)) {
            ufAdapter.add(s)
        }
        requireView().findViewById<Spinner>(R.id.uf_input).adapter = ufAdapter
        requireView().findViewById<TextInputEditText>(R.id.cep_input).setOnTouchListener(this)
        requireView().findViewById<TextInputEditText>(R.id.endereco_input).setOnTouchListener(this)

        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.add_endereco_dialog_actions_menu)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener(AddEnderecoDialogOnViewCreatedClosure2(this))
        requireView().findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.view_addenderecodialog_title)
        // Copies fields of the tapped entry into three inputs, then hides the list container so
        // the form is visible again.
        adapter = ListaCepRecyclerAdapter(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                requireView().findViewById<TextInputEditText>(R.id.cep_input).setText(adapter.getItemAt(position).numero)
                requireView().findViewById<TextInputEditText>(R.id.complemento_input).setText(adapter.getItemAt(position).complemento)
                requireView().findViewById<TextInputEditText>(R.id.bairro_input).setText(adapter.getItemAt(position).bairro)
                requireView().findViewById<CardView>(R.id.lista_ceps_container)?.visibility = View.GONE
            }
        })
        requireView().findViewById<RecyclerView>(R.id.lista_cep).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.lista_cep).layoutManager = LinearLayoutManager(context)

        // The form is prefilled only when the argument is present. The cast throws if the stored
        // value is not an EnderecoEntrega.
        if (arguments?.containsKey("enderecoEntrega") == true) {
            enderecoEntrega = arguments?.getSerializable("enderecoEntrega") as EnderecoEntrega
            requireView().findViewById<TextInputEditText>(R.id.cep_input).setText(enderecoEntrega?.cep)
            requireView().findViewById<TextInputEditText>(R.id.endereco_input).setText(enderecoEntrega?.logradouro)
            requireView().findViewById<TextInputEditText>(R.id.referencia_input).setText(enderecoEntrega?.pontoReferencia)
            requireView().findViewById<TextInputEditText>(R.id.num_input).setText(enderecoEntrega?.numero)
            requireView().findViewById<Spinner>(R.id.uf_input)
                .setSelection(ufAdapter.getPosition(enderecoEntrega?.estado))
            requireView().findViewById<TextInputEditText>(R.id.cidade_input).setText(enderecoEntrega?.cidade)
            requireView().findViewById<TextInputEditText>(R.id.complemento_input).setText(enderecoEntrega?.complemento)
            requireView().findViewById<TextInputEditText>(R.id.bairro_input).setText(enderecoEntrega?.bairro)
            requireView().findViewById<TextInputEditText>(R.id.apelido).setText(enderecoEntrega?.apelido)
        }
    }

    /**
     * Applies the full-screen style here, before the dialog is created, so it takes effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * Reads the logged-in Cliente from the auth handler's session and posts the form as JSON to
     * the address host. It uses the return value of request() directly, so it finishes only after
     * the response has been parsed. The !! on loggedUser throws when nobody is logged in.
     */
    internal fun salvarEndereco() {
        val iocContainer = SBApplication.getIocContainer()
        val authHandler = iocContainer.get("authHandler") as ExallaAuthHandler
        val cliente = authHandler.loggedUser!!.session["cliente"] as Cliente

        val jsonLogin = JSONObject()
        val empresa = AppContext.getFirst()
        jsonLogin.put("empresa_id", empresa.empresa_id)
        // The login is the email for social-network accounts and the CPF otherwise.
        jsonLogin.put("login", if (cliente.redeSocial) cliente.email else cliente.cpf_cliente)
        jsonLogin.put("cep", "${requireView().findViewById<TextInputEditText>(R.id.cep_input).text}")
        jsonLogin.put("apelido", "${requireView().findViewById<TextInputEditText>(R.id.apelido).text}")
        jsonLogin.put("logradouro", "${requireView().findViewById<TextInputEditText>(R.id.endereco_input).text}")
        jsonLogin.put("numero", "${requireView().findViewById<TextInputEditText>(R.id.num_input).text}")
        jsonLogin.put("bairro", "${requireView().findViewById<TextInputEditText>(R.id.bairro_input).text}")
        jsonLogin.put("complemento", "${requireView().findViewById<TextInputEditText>(R.id.complemento_input).text}")
        jsonLogin.put("pontoReferencia", "${requireView().findViewById<TextInputEditText>(R.id.referencia_input).text}")
        jsonLogin.put("cidade", "${requireView().findViewById<TextInputEditText>(R.id.cidade_input).text}")
        jsonLogin.put(
            "estado",
            ufAdapter.getItem(requireView().findViewById<Spinner>(R.id.uf_input).selectedItemPosition)
        )
        // An empty idendereco marks a new address. When editing, the original record's code is
        // sent instead.
        jsonLogin.put("idendereco", enderecoEntrega?.codigo ?: "")
        jsonLogin.put("remover", false)

        val networkRequester = NetworkRequester()

        val mapHeaders = HashMap<String, String>()
        // The header value is the Base64 encoding of the app username and password string
        // resources joined by a colon.
        mapHeaders.put(
            "Authorization", Base64.encodeToString(
                (getString(R.string.app_request_username) + ":" + getString(R.string.app_request_password)).toByteArray(
                    Charsets.UTF_8
                ), Base64.DEFAULT
            )
        )

        networkRequester.host = Security.getHost("endereco")
        networkRequester.params = jsonLogin
        networkRequester.headers = mapHeaders
        // With an empty endpoint, the request goes straight to the host resolved for the endereco
        // key.
        networkRequester.endpoint = ""
        networkRequester.serializationType = NetworkRequester.SerializationType.JSON
        networkRequester.httpMethod = "POST"
        networkRequester.setCertificate(ExallaEntityLoader.certificate)

        val result = networkRequester.request()
        var entregaDisponivel = false
        var msgEntrega = "No momento não estamos realizando entrega nesse endereço"
        // Clears the local table before saving, so afterwards it mirrors the server's list. If a
        // required key is missing from an entry, getString throws mid-loop and only the entries
        // saved so far remain.
        EnderecoEntrega.deleteAll()
        for (x in 0 until result.length()) {
            val enderecoEntrega = EnderecoEntrega().apply {
                this.apelido = result.getJSONObject(x).getString("apelido")
                this.codigo = result.getJSONObject(x).getInt("idEndereco")
                this.numero = result.getJSONObject(x).getString("numero")
                this.cidade = result.getJSONObject(x).getString("cidade")
                this.logradouro = result.getJSONObject(x).getString("logradouro")
                this.bairro = result.getJSONObject(x).getString("bairro")
                this.entrega = result.getJSONObject(x).getBoolean("entrega")
                this.estado = result.getJSONObject(x).getString("estado")
                this.cep = result.getJSONObject(x).getString("cep")
                this.msgEntrega = result.getJSONObject(x).getString("msgEntrega")
                this.complemento = result.getJSONObject(x).getString("complemento")
                // pontoReferencia may be absent from an entry; getString then throws and the field
                // falls back to an empty string.
                try {
                    this.pontoReferencia = result.getJSONObject(x).getString("pontoReferencia")
                } catch (e: Exception) {
                    this.pontoReferencia = ""
                }
            }
            enderecoEntrega.save()
            // Compares the typed postal code with each returned cep as text, and the last match
            // decides. For example, if two entries come back and only the second has the typed cep
            // with entrega true, no exception is thrown.
            if ("${requireView().findViewById<TextInputEditText>(R.id.cep_input).text}" == enderecoEntrega.cep) {
                entregaDisponivel = enderecoEntrega.entrega
                msgEntrega = enderecoEntrega.msgEntrega
            }
        }
        // An empty response, a response with no matching cep, or a match with entrega false all
        // throw with the message in hand. The addresses have already been saved locally by this
        // point.
        if (!entregaDisponivel) throw ServerException(msgEntrega)
    }

    /**
     * Calls the caller's OnDismiss, passed as a Serializable argument, after the base dismissal
     * has run. Nothing is called when that argument is absent.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (arguments?.containsKey("onDismiss") == true) {
            (arguments?.getSerializable("onDismiss") as OnDismiss).dismissed()
        }
    }
}
