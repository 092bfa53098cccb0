/*
 * Shows the logged-in client's saved payment cards in a list and lets the user add or remove them.
 * Cards are fetched through Cartao.list by client key and login. Adding a card goes through
 * NovoCartaoDialog, then SelecionarEnderecoPedidoDialog, then manterCartao, which first runs
 * registerClientOnMaxiPago when the client has no MaxiPago id. salvarCartaoClienteDataClass
 * carries the merchant credentials and the card fields between these steps. Each request shows a
 * progress overlay, and the adapter and empty-list message change only when a request finishes
 * without an exception.
 */
package sb.exalla.view.formaspagamento

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import sb.core.foundation.SBApplication
import sb.core.view.BaseCoreFragment
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.dataClasses.SalvarCartaoClienteDataClass
import sb.exalla.model.Cartao
import sb.exalla.model.Cliente
import sb.exalla.utils.CardValidator
import sb.exalla.utils.ManageCreditCard
import sb.exalla.view.adapters.ListaCartoesReyclerAdapter
import sb.exalla.view.dialogs.NovoCartaoDialog
import sb.exalla.view.dialogs.SelecionarEnderecoPedidoDialog

class ListaCartoesFragment : BaseCoreFragment() {
    internal lateinit var adapter: ListaCartoesReyclerAdapter
    internal lateinit var salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass
    /**
     * Read once when the fragment is constructed. If there is no logged user or no "cliente"
     * session entry, the result is null, and the cast to non-null Cliente then throws.
     */
    val cliente: Cliente = SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler")
        .loggedUser?.session?.get("cliente") as Cliente

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.formas_pagamento_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val idMaxiPago = cliente.merchantIdMaxiPago
        val keyMaxiPago = cliente.merchantKeyMaxiPago
        // Must be set before any dialog or request runs, because addCartao, removerCartao and
        // manterCartao all read this lateinit field.
        salvarCartaoClienteDataClass = SalvarCartaoClienteDataClass(idMaxiPago, keyMaxiPago)
        // The adapter calls back with the card the user chose to delete.
        adapter = ListaCartoesReyclerAdapter { cardToRemove: Cartao -> removerCartao(cardToRemove)}
        val idClient = cliente.cpf_cnpj
        // Social-network accounts log in by e-mail, the others by CPF
        val listCPFEmail = mutableListOf(idClient, if(cliente.redeSocial) cliente.email else cliente.cpf_cliente)
        // Example: a non-social client with cpf_cnpj K and cpf_cliente C gets the cards where
        // chaveCliente = K and loginCliente = C. showDialogSelecionarEnderecoEntrega writes the
        // same pair on new cards.
        val cartoes = Cartao.list("chaveCliente = ? and loginCliente = ?", listCPFEmail.toTypedArray())
        adapter.addAll(cartoes)
        requireView().findViewById<RecyclerView>(
            R.id.lista_formas_pagamento)?.adapter = adapter
        requireView().findViewById<RecyclerView>(
            R.id.lista_formas_pagamento)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<FloatingActionButton>(
            R.id.add_forma_pagamento)?.setOnClickListener { addCartao() }
        showToolbar()
        // Runs after the first fill, so the empty message matches the loaded list.
        listaVazia()
    }

    private fun addCartao() {
        val activity: Activity = requireActivity()
        val novoCartao = NovoCartaoDialog(activity, salvarCartaoClienteDataClass, false)
        novoCartao.show()
        // Looked up after show(), because the dialog's content is created when it is first shown.
        // Hiding the checkbox leaves the user no choice about saving on this screen.
        val salvar_cartao_checkbox: CheckBox = novoCartao.findViewById<CheckBox>(R.id.salvar_cartao_checkbox)
        salvar_cartao_checkbox.visibility = View.GONE

        novoCartao.setOnDismissListener {
            // A cancelled card dialog ends the flow; otherwise the address step follows.
            if (!novoCartao.cancelado){
                showDialogSelecionarEnderecoEntrega()
            }
        }
    }

    private fun showDialogSelecionarEnderecoEntrega() {
        val enderecoDialog = SelecionarEnderecoPedidoDialog(requireContext())
        enderecoDialog.show()
        // The card is built from the fields the new-card dialog left in
        // salvarCartaoClienteDataClass, plus the address held by this dialog when it is dismissed.
        enderecoDialog.setOnDismissListener {
            val card = CardValidator()
            val cartao = Cartao()
            salvarCartaoClienteDataClass.endereco = enderecoDialog.enderecoSelecionado
            cartao.bandeira = card.getIssuer(salvarCartaoClienteDataClass.numeroCartao).bandeira
            cartao.mesVenc = salvarCartaoClienteDataClass.mesVencimento
            cartao.anoVenc = salvarCartaoClienteDataClass.anoVencimento
            cartao.nomePortador = salvarCartaoClienteDataClass.nomePortadorCartao
            // Only the masked number from hideCardNum is kept on the Cartao. The full number stays
            // in salvarCartaoClienteDataClass, which is passed to ManageCreditCard.manterCartao.
            cartao.numero = card.hideCardNum(salvarCartaoClienteDataClass.numeroCartao)
            cartao.token = ""
            cartao.loginCliente = if (cliente.redeSocial) cliente.email else cliente.cpf_cliente
            cartao.chaveCliente = cliente.cpf_cnpj
            manterCartao(cartao)
        }
    }

    /**
     * Shows the message only when the adapter has zero items. Call it after every change to the
     * adapter.
     */
    internal fun listaVazia() {
        if(adapter.itemCount == 0){
            requireView().findViewById<TextView>(R.id.msg_lista_vazia)?.visibility =
                View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.msg_lista_vazia)?.visibility =
                View.GONE
        }
    }

    private fun removerCartao(cartaoRemove: Cartao){
        showProgressBar()
        val removerCartaoRequest = ManageCreditCard.removerCartao(requireActivity(), cartaoRemove,
            salvarCartaoClienteDataClass)
        // The completion handler can run off the main thread, so the adapter change is posted with
        // runOnUiThread. activity is null-checked because the fragment may be detached by then.
        removerCartaoRequest.invokeOnCompletion { throwable ->
            if (null == throwable){
                activity?.runOnUiThread {
                    adapter.removeItem(cartaoRemove)
                    listaVazia()
                }
            }
            // Runs on failure too. hideProgressBar posts to the main looper itself, so it can be
            // called from the completion thread.
            hideProgressBar()
        }
    }

    /**
     * registerClientOnMaxiPago calls this again after its request succeeds, and the id check then
     * runs again.
     */
    internal fun manterCartao(cartao: Cartao) {
        if (cliente.maxiPagoId.isNullOrBlank()){
            registerClientOnMaxiPago(cartao)
        }else{
            showProgressBar()
            val manterCartaoRequest = ManageCreditCard.manterCartao(salvarCartaoClienteDataClass,
                requireActivity(), cartao)
            manterCartaoRequest.invokeOnCompletion { throwable ->
                if (null == throwable){
                    activity?.runOnUiThread {
                        adapter.addItem(cartao)
                        listaVazia()
                    }
                }
                hideProgressBar()
            }
        }
    }

    private fun registerClientOnMaxiPago(cartao: Cartao) {
        showProgressBar()
        val createMaxiPagoIdRequest = ManageCreditCard.createMaxipagoId(requireActivity())
        createMaxiPagoIdRequest.invokeOnCompletion { throwable ->
            hideProgressBar()
            if (null == throwable){
                activity?.runOnUiThread {
                    manterCartao(cartao)
                }
            }
        }
    }

    internal fun hideProgressBar(){
        // Posting to the main looper lets completion handlers call this from any thread. view is
        // read when the post runs and is null if the view is gone by then.
        Handler(Looper.getMainLooper()).post {
            view?.findViewById<FrameLayout>(R.id.centerProgressBar)?.visibility = View.GONE
        }
    }

    private fun showProgressBar() {
        Handler(Looper.getMainLooper()).post {
            view?.findViewById<FrameLayout>(R.id.centerProgressBar)?.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume, so the title returns when the user comes back to this fragment.
        setTitle(R.string.menu_properties_formas_pagamento)
    }
}
