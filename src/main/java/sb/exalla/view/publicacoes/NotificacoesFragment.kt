/*
 * Shows a refreshable list of notifications of one type, taken from the "tipo" argument, and lets
 * the user open each one. On creation and on each pull-to-refresh, a coroutine on the IO
 * dispatcher clears the local Publicacao table, posts the client's data to a remote host and saves
 * each returned item. When that coroutine ends, the UI thread refills the adapter from local
 * storage filtered by tipo. Dismissing an item's detail dialog records a remote view, marks the
 * item read locally and updates the launcher badge. The adapter must be assigned before the first
 * load, because the completion step reads it.
 */
package sb.exalla.view.publicacoes

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.leolin.shortcutbadger.ShortcutBadger
import org.json.JSONObject
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.extensions.runOnUiThread
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.AppContext
import sb.exalla.model.Cliente
import sb.exalla.model.Publicacao
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.NetworkRequester
import sb.exalla.utils.Security
import sb.exalla.view.BaseFragment
import sb.exalla.view.adapters.NotificacaoRecyclerAdapter
import sb.exalla.view.dialogs.DetalhesNotificacaoDialog

class NotificacoesFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated before any load starts. Both the click listener and the load
     * completion read it.
     */
    private lateinit var adapter: NotificacaoRecyclerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notificacoes_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = NotificacaoRecyclerAdapter(object: ItemClickListener {
            override fun onItemClick(position: Int) {
                val publicacao: Publicacao = adapter.itemAt(position)
                val context: Context = requireContext()

                val detalhesNotificacaoDialog = DetalhesNotificacaoDialog(context, publicacao)
                detalhesNotificacaoDialog.show()

                //Quando o usuário fechar o dialog, marcar a notificação como lida.
                detalhesNotificacaoDialog.setOnDismissListener {
                    // lerNotificacao only launches a coroutine, so the remote view call still runs
                    // after this listener has cleared the refresh indicator.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true

                    lerNotificacao(publicacao)

                    // Updating and saving the local row lets the list show the item as read
                    // without another network load.
                    publicacao.naoLida = false //Reconhecendo mudança sem necessidade de recarregar a view.
                    publicacao.save()

                    runOnUiThread { adapter.notifyItemChanged(position) }

                    // Counts only items currently in the adapter, so with 3 of 5 shown items
                    // unread the badge becomes 3.
                    val naoLidas: List<Publicacao>  = adapter.itemList().filter{ i -> i.naoLida }
                    ShortcutBadger.applyCount(this@NotificacoesFragment.context, naoLidas.size)

                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.lista_notificacoes)?.adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.lista_notificacoes)?.layoutManager = LinearLayoutManager(context)

        carregarPublicacoesJob()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            carregarPublicacoesJob()
        }
    }

    private fun carregarPublicacoesJob() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true

        val context = requireActivity()
        // The job itself and an empty lambda are handed to the project's exception-handler helper
        // along with the activity.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(context, { carregarPublicacoesJob() }, {})) {
            carregarPublicacoes()
        }.invokeOnCompletion {
            activity?.runOnUiThread {
                // The view may already be destroyed when the coroutine ends, and requireView would
                // then throw.
                if (view == null) return@runOnUiThread
                adapter.clear()
                // Reads back only rows of this fragment's tipo, although the load step deletes
                // every type.
                adapter.addAll(Publicacao.list("tipo = ?", arrayOf(requireArguments().getString("tipo"))))
                listaVazia()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            }
        }
    }

    fun lerNotificacao(publicacao: Publicacao) {
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), { lerNotificacao(publicacao) }, {})) {
            // The id is stored as a string and parsed here with toInt.
            ExallaEntityPersister.adicionarPageView(SBApplication.getAuthHandler(), publicacao.id.toInt(), 'v')
        }
    }

    fun listaVazia() {
        // Shows the empty-list message exactly when the adapter holds zero items.
        if (adapter.itemCount == 0) {
            show(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
        } else {
            hide(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
        }
    }

    private fun carregarPublicacoes() {
        // Without a logged-in client, nothing is deleted or requested.
        val cliente: Cliente = getLoggedClient() ?: return

        // Removes rows of every tipo before the request, so a failed request leaves the table
        // empty.
        Publicacao.deleteAll()

        val json =
            NetworkRequester().run {
                val headers = HashMap<String, String>()
                // Base64-encodes the two resource strings joined by a colon.
                headers.put("Authorization", Base64.encodeToString("${getString(R.string.app_request_username)}:${getString(R.string.app_request_password)}".toByteArray(), Base64.DEFAULT))
                this.headers = headers
                certificate = ExallaEntityLoader.certificate
                httpMethod = "POST"
                serializationType = NetworkRequester.SerializationType.JSON
                host = Security.getHost("noticiasapp")
                params = JSONObject()

                (params as JSONObject).run {
                    put("tag", requireArguments().getString("tipo"))
                    put("empresa", AppContext.getFirst().empresa_id)
                    put("cpf", cliente.cpf_cliente)
                    put("email", cliente.email)
                }

                endpoint = ""

                request()
            }.getJSONObject(0).getJSONObject("response").getJSONArray("notificacao")

        // Each entry is saved as soon as it is built. If a later entry lacks a key, getString or
        // getBoolean throws, and the entries saved before it stay stored.
        for (i in 0 until json.length()) {
            val o: JSONObject = json.getJSONObject(i)

            val publicacao =
                Publicacao()
                    .apply {
                        id = o.getString("id")
                        titulo = o.getString("titulo")
                        subtitulo = o.getString("subtitulo")
                        conteudo = o.getString("informacao")
                        data_inicial = o.getString("data_inicial")
                        data_final = o.getString("data_final")
                        naoLida = o.getBoolean("naolida")
                        // tiponoticia is stored as tipo, which is the field the completion step
                        // filters on.
                        tipo = o.getString("tiponoticia")
                        produtosRelacionados = o.getString("produto")

                        save()
                    }
        }
    }
}
