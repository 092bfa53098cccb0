/*
 * Shows one activated campaign offer, its description, its activation count and a list of its
 * products. It also keeps the shopping cart in step with quantity changes made in that list.
 * onViewCreated resolves the loader, persister and cart from the IoC container and reads the offer
 * from the arguments. It then wires the adapter with two callbacks: one opens a brand catalog tab
 * and one changes a product's quantity. Product loading and quantity changes run as lifecycleScope
 * coroutines whose completion closures take over afterwards. Event listener registration in
 * onCreateView is paired with unregistration in onDestroyView.
 */
package sb.exalla.view.ofertas

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.enums.RequestCodesAndEvents
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Grupo
import sb.exalla.model.ItemPedido
import sb.exalla.model.Produto
import sb.exalla.model.SubGrupo
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.adapters.ProdutosOfertaEscalonadaRecyclerAdapter
import sb.exalla.view.hometabs.BaseController
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.produto.ProdutosCatalogoFragment

class OfertaEscalonadaFragment : BaseController() {
    private lateinit var entityLoader: ExallaEntityLoader
    private lateinit var entityPersister: ExallaEntityPersister
    internal lateinit var oferta: CampanhaAtivada
    internal lateinit var carrinhoCompras : CarrinhoCompras
    internal lateinit var adapter: ProdutosOfertaEscalonadaRecyclerAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registering here lets handleEvent receive the NETLOADSTART/NETLOADSTOP events that
        // carregarProdutosMarca dispatches.
        SBApplication.registerEventListener(this);
        return inflater.inflate(R.layout.oferta_escalonada_fragment_layout, container, false)
    }

    private fun CampanhaAtivada.listaCodigoProdutoAtivado(): String {
        // Splits the semicolon-separated codes and wraps each in quotes inside brackets. For
        // example, "A;B" becomes ["A","B"].
        val listaCodigoProduto = codigoProdAtiv.split(";")
        val listaCodigosPreparados = StringBuilder().append("[");
        listaCodigoProduto.forEach {
            listaCodigosPreparados.append("\"${it}\",");
        };
        // split always returns at least one element, so a trailing comma is always there to
        // remove.
        listaCodigosPreparados.deleteCharAt(listaCodigosPreparados.length - 1);
        listaCodigosPreparados.append("]")

        return listaCodigosPreparados.toString()
    }

    //Coisas inefeticientes para caramba. Poderia ser uma Map onde a key é o codigo já.
    internal fun getQuantidadeAdicionada(): Int {
        // The match is a substring test of the item code against the bracketed string, which is
        // rebuilt for every item. For example, with codes "A;B" and cart items A×2 and C×3, the
        // sum is 2.
        return carrinhoCompras.pedido.itensPedido.filter {
            oferta.listaCodigoProdutoAtivado().contains(it.codigo)
        }.sumBy { it.quantidade }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        // These must be resolved before carregarProdutosOferta runs, because its load and
        // completion use them.
        this.entityLoader = SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader
        this.entityPersister = SBApplication.getIocContainer().get("entityPersister") as ExallaEntityPersister

        val ofertaUID = arguments?.getString("ofertaUID");
        // Everything below reads oferta, so it must be assigned before any view is filled.
        oferta = CampanhaAtivada.get(ofertaUID);
        this.carrinhoCompras = SBApplication.getIocContainer().get("carrinhoCompras") as CarrinhoCompras;
        requireView().findViewById<TextView>(R.id.descricao_oferta)?.let {
            it.text = oferta.descricao
        }

        oferta.let {
            try {
                // quantNecessaria is converted with toInt(), so a non-numeric value throws
                // NumberFormatException. The counter then keeps its layout text.
                requireView().findViewById<TextView>(R.id.ativacoes)
                    .text = getString(R.string.quantidade_ativacao_estado_atual, getQuantidadeAdicionada(), it.quantNecessaria.toInt())
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }

        // For campaign type "X", both the progress bar and the activation counter are hidden.
        if (oferta.tipoCampanha == "X") {
            requireView().findViewById<ProgressBar>(R.id.progresso_oferta)?.let {
                it.visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.ativacoes)?.let {
                it.visibility = View.GONE
            }
        }

        requireView().findViewById<TextView>(R.id.oferta_titulo)?.let {
            it.text = oferta.descricaoAtiv
        }

        ::carregarProdutosMarca.also {
            // The adapter gets carregarProdutosMarca for opening a product's brand listing and
            // alteracaoProduto for quantity changes.
            adapter = ProdutosOfertaEscalonadaRecyclerAdapter(
                it,
                ::alteracaoProduto,
                requireActivity() as Activity,
                oferta
            )
        }

        // The layout manager is set before the adapter so the list can lay out its rows as soon as
        // data arrives.
        requireView().findViewById<RecyclerView>(R.id.lista_produtos_oferta)?.let {
            it.layoutManager = LinearLayoutManager(context)
        }
        requireView().findViewById<RecyclerView>(R.id.lista_produtos_oferta)?.let {
            it.adapter = this.adapter
        }

        (carregarProdutosOferta())
    }

    /**
     * Returns the Job so the caller can wait on or cancel the IO work done by the closure for this
     * product and quantity.
     */
    private fun alteracaoProduto(produto: Produto, novaQuantidade: Int): Job {
        //  Todo Alterar interacao produto para retornar um novo ItemPedido , ou lançar exception. (exceptions são melhor pois , poderia no caso por ex , falhar.)
        return this.lifecycleScope.launch(
            Dispatchers.IO,
            block = OfertaEscalonadaFragmentAlteracaoProdutoClosure(this, produto, novaQuantidade)
        )

    }

    private fun carregarProdutosMarca(produtoCodigo: String) {
        // Dispatching NETLOADSTART makes this fragment's own handleEvent show the progress bar.
        SBApplication.dispatchEvent(
            OfertaEscalonadaFragmentCarregarProdutosMarcaClosure,
            null,
            RequestCodesAndEvents.NETLOADSTART
        )
        // Runs on Main so the awaited result can be used directly to switch tabs. The catalog
        // receives the filtered products and an empty Grupo and SubGrupo.
        lifecycleScope.launch(Dispatchers.Main) {
            val bundle = Bundle()
            val produtosFiltrados =
                ProdutoUtils.carregarProdutosMarcaAsync(
                    produtoCodigo,
                    requireContext(),
                    this@OfertaEscalonadaFragment.lifecycleScope
                ).await()
            bundle.putSerializable("produtosFiltrados", produtosFiltrados)
            bundle.putSerializable("grupo", Grupo())
            bundle.putSerializable("subgrupo", SubGrupo())
            changeFragmentTab(ProdutosCatalogoFragment(), bundle)
        }.invokeOnCompletion(OfertaEscalonadaFragmentCarregarProdutosMarcaClosure3)
    }

    private fun carregarProdutosOferta() {
        // showProgressAnimation posts to the UI thread, so this call is valid even when the method
        // runs off the main thread.
        showProgressAnimation()
        // The exception handler receives the activity, a reference to this method and a closure,
        // in that order.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(
            requireActivity() as Activity,
            ::carregarProdutosOferta,
            OfertaEscalonadaFragmentCarregarProdutosOfertaClosure2
        )) {
            // Loads Produto entities with the numbers 100 and 0 and a filter on produtosCampanha
            // built from the offer's product code list.
            loadEntity(
                arrayOf(Produto::class.java),100, 0,
                *arrayOf("produtosCampanha = ${oferta.listaCodigoProdutoAtivado()}")
            )
        }.invokeOnCompletion(OfertaEscalonadaFragmentCarregarProdutosOfertaClosure4(this))
    }

    /**
     * Matches on codigo, so it is true if any cart item has this product's code.
     */
    internal fun Produto.noPedido(): Boolean {
        return carrinhoCompras.pedido.itensPedido.any {
            it.codigo == this.codigo
        }
    }

    /**
     * Returns the first cart item with the same codigo, or null when the product is not in the
     * order.
     */
    internal fun Produto.getComoItemPedido(): ItemPedido? {
        return carrinhoCompras.pedido.itensPedido.firstOrNull {
            it.codigo == this.codigo
        }
    }

    /**
     * The cast requires the host activity to be MainActivityMenu.
     */
    private fun processaQuantidadeAtivacao() {
        (activity as MainActivityMenu).executarAtualizacaoOfertaEscalonada(this.carrinhoCompras)
    }

    //TODO Fazer um AppPedidoController, que sirva como base para camadas deste app.
    override fun _onBackPressed() {
        // When no cart item is flagged alterado, the activation recount is skipped. Otherwise it
        // runs before the back navigation continues.
        if (carrinhoCompras.pedido.itensPedido.none(){
                it.alterado
            }){
            super._onBackPressed()
        } else {
            processaQuantidadeAtivacao()
            super._onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here stops events from reaching a fragment whose view is gone.
        SBApplication.unregisterEventListener(this);
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun handleEvent(event: AppEvent?, args: Bundle?, vararg extra: Any?) {
        // Dispatchers must pass the event code as the first extra. Codes other than start and stop
        // are ignored.
        when (extra[0]) {
            RequestCodesAndEvents.NETLOADSTART -> {
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.let {
                    it.visibility = View.VISIBLE
                }

            }
            RequestCodesAndEvents.NETLOADSTOP -> {
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.let {
                    it.visibility = View.GONE
                }
            }
        }
    }
    private fun showProgressAnimation() {
        // If the fragment is detached, activity is null and nothing is shown.
        activity?.runOnUiThread {
            requireView().findViewById<FrameLayout>(R.id.progressAnimation)?.visibility = View.VISIBLE
        }
    }

    internal fun hideProgressAnimation() {
        // Posted to the UI thread so it can be called from background coroutines.
        activity?.runOnUiThread {
            requireView().findViewById<FrameLayout>(R.id.progressAnimation)?.visibility = View.GONE
        }
    }
}
