/*
 * Shows the logged-in client's registered orders as cards, with status filters, swipe-to-refresh
 * and per-card actions. onInit sets up the refresh listener and card layout and reads the client
 * from the session. onReady registers the actions, the floating button and the filters. Each time
 * the fragment becomes visible, orders are fetched in the background and the local list is
 * reloaded. Cards are filled from cursor columns in getSelect order, and selected actions are
 * dispatched by comparing against the stored AcaoItem fields.
 */
package sb.exalla.view.pedido

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.Executors
import java.util.concurrent.TimeoutException

import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.AcaoItem
import sb.core.view.BaseCollectionFragment
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.Cliente
import sb.exalla.model.Pedido_cadastrado
import sb.exalla.model.Situacao_pedido
import sb.exalla.view.menu.MainActivityMenu

class PedidoCollectionFragment : BaseCollectionFragment() {


    private lateinit var cliente: Cliente
    /**
     * Both nullable actions stay null until onReady. duplicarPedido is lateinit, so
     * aoSelecionarAcao reading it before onReady throws.
     */
    private var editarPedido: AcaoItem? = null
    private lateinit var duplicarPedido: AcaoItem
    private var removerOrcamento: AcaoItem? = null

    override fun getItemTemplate(): String {
        return ""

    }

    override fun getSelect(): String {
        // onItemRendering reads columns by index 1 to 5, so reordering this list shifts every
        // field on the card.
        return "SELECT uid, codigo_pedido, data_pedido, valor_faturado, descricao_condicao_pagamento, descricao_situacao_pedido FROM Pedido_Cadastrado"
    }

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        // A swipe fetches Pedido_cadastrado off the UI thread and then reloads the collection. The
        // refresh animation is stopped on both success and failure.
        setSwipeRefresh(SwipeRefreshLayout.OnRefreshListener {
            runAsync(object : AsyncRunnable() {
                @Throws(Exception::class)
                override fun onBackground(dialog: ProgressDialog) {
                    loadEntity(Pedido_cadastrado::class.java)
                }

                override fun onUiThread(backgroundException: Exception?) {
                    super.onUiThread(backgroundException)
                    if (backgroundException == null) {
                        reloadCollection()
                        stopSwipeAnimator()
                    } else {
                        // Timeouts, unknown hosts and any RuntimeException all show the generic
                        // connection-failure alert. Other exceptions show their own message.
                        when (backgroundException) {
                            is TimeoutException, is SocketTimeoutException, is UnknownHostException, is RuntimeException -> alert(R.string.alert_connectionfail)
                            else -> alert("Erro: " + backgroundException.message)
                        }
                        stopSwipeAnimator()
                        backgroundException.printStackTrace()
                    }
                }

            })

        })

        this.collectionType = CollectionType.CARDS
        this.setItemResLayout(R.layout.pedido_cadastrado_card_item)

        val session = this.authHandler?.loggedUser?.session
        // The session must hold a Cliente under "cliente". A missing handler, session or value
        // makes this cast throw.
        this.cliente = session?.get("cliente") as Cliente
    }

    override fun onReady() {
        this.editarPedido = this.adicionarAcao("Editar", R.drawable.ic_edit_white_24dp)
        this.removerOrcamento = this.adicionarAcao("Remover", R.drawable.ic_delete_forever_white_24dp)
        this.duplicarPedido = this.adicionarAcao(getString(R.string.view_pedidocollection_duplicarpedido_label), R.drawable.ic_content_copy_white_24dp)
        // Tapping the button switches to the PEDIDOS menu. This needs the fragment to be attached
        // and its activity to be a MainActivityMenu.
        this.addFloatingButton(R.drawable.ic_carrinho_novo, ContextCompat.getColor(context!!, R.color.textColorSecondary), View.OnClickListener {
            (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.PEDIDOS.menuCode)
        })

        val situacoes = Situacao_pedido.list()
        if (situacoes.size > 0) {
            this.adicionarFiltro("Todos", 0, "")
            // Grouping by descricao yields one filter per distinct description, even when several
            // status rows share it.
            for (situacao in Situacao_pedido.list("group by descricao", null, null, null, null)) {
                // single quotes are doubled so the description is a valid SQL literal
                this.adicionarFiltro(situacao.descricao, 0, "descricao_situacao_pedido = '" + situacao.descricao?.replace("'", "''") + "'")
            }
        }
    }

    /**
     * After the base handling, the exception's message is shown to the user.
     */
    override fun onLoadCollectionException(e: Exception) {
        super.onLoadCollectionException(e)
        alert(e.message)
    }

    override fun aoSelecionarAcao(acao: AcaoItem, checkedItemId: Any) {

        // checkedItemId must be a String id, or the cast throws.
        val pedidoCadastradoSelecionado = Pedido_cadastrado.get(checkedItemId as String)

        if (acao === this.removerOrcamento) {
            // Removal and editing are allowed only for the exact, case-sensitive status "Em
            // Orcamento", the same text that turns the card's status red.
            if (pedidoCadastradoSelecionado.descricao_situacao_pedido == "Em Orcamento") {
                // The deletion runs from the confirm dialog's listener, not directly from this
                // call.
                this.confirm(R.string.confirm_cancelar_pedido, DialogInterface.OnClickListener { _, _ ->
                    removerOrcamento(pedidoCadastradoSelecionado)
                })
            } else {
                this.alert("Este pedido não pode ser deletado")
            }
        } else if (acao === this.editarPedido) {
            // Editing switches to the PEDIDOS menu without passing the selected order.
            if (pedidoCadastradoSelecionado.descricao_situacao_pedido == "Em Orcamento") {
                (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.PEDIDOS.menuCode)
            } else {
                this.alert("Este pedido não pode ser editado")
            }
        } else if (acao == this.duplicarPedido) {
            duplicarPedido(pedidoCadastradoSelecionado)
        }
    }

    /**
     * Deletes the order off the UI thread and reloads the local list on success. Any failure,
     * whatever its type, shows the connection-failure alert.
     */
    private fun removerOrcamento(pedidoCadastradoSelecionado: Pedido_cadastrado) {
        this.runAsync(object : AsyncRunnable() {
            @Throws(Exception::class)
            override fun onBackground(dialog: ProgressDialog) {
                pedidoCadastradoSelecionado.delete()
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                if (backgroundException == null) {
                    reloadLocal()
                } else {
                    alert(R.string.alert_connectionfail)
                }
            }
        })
    }

    private fun duplicarPedido(pedidoCadastradoSelecionado: Pedido_cadastrado) {
        // Each call submits to a fresh single-thread executor. The success callback does nothing
        // and errors are only printed, so the list is not reloaded here.
        Executors.newSingleThreadExecutor().submit(DuplicarPedidoCallable(
                authHandler!!,
                pedidoCadastradoSelecionado,
                { },
                { e -> e.printStackTrace() }))
    }

    private var carrinhoCompras: CarrinhoCompras? = null
    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    override fun onResume() {
        super.onResume()
        // onVisible also sets the title from a resource, so whichever runs later decides the title
        // shown.
        this.activity?.title = "Pedidos"
    }

    override fun onVisible() {
        super.onVisible()
        this.activity?.title = this.getString(R.string.menu_properties_pedido)
        // Every time the fragment becomes visible, it refetches orders before reloading the local
        // list. Only a successful fetch triggers reloadLocal.
        this.runAsync(object : AsyncRunnable() {
            @Throws(Exception::class)
            override fun onBackground(dialog: ProgressDialog) {
                loadEntity(Pedido_cadastrado::class.java)
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                if (backgroundException != null) {
                    when (backgroundException) {
                        is TimeoutException, is SocketTimeoutException, is UnknownHostException, is RuntimeException -> alert(R.string.alert_connectionfail)
                        else -> alert("Erro: " + backgroundException.message)
                    }
                } else {
                    reloadLocal()
                }
            }
        })
    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {
        super.onItemRendering(holder, context, cursor)

        // The color is reset to black first because holders are reused. Without this, a card once
        // rendered in red would stay red for any status.
        holder.itemView.findViewById<TextView>(R.id.valor_status_item_pedido).let {
            it.setTextColor(ContextCompat.getColor(context, android.R.color.black))
        }

        // data_pedido is stored as yyyyMMdd and shown as dd/MM/yyyy
        val dataSeparado = cursor.getString(2).substring(6, 8) + "/" + cursor.getString(2).substring(4, 6) + "/" + cursor.getString(2).substring(0, 4)
        // These setters run only after dataSeparado is built. A data_pedido shorter than eight
        // characters throws before the card gets any text.
        holder.itemView.findViewById<TextView>(R.id.valor_cod_item_pedido).let {
            it.text = cursor.getString(1)
        }
        holder.itemView.findViewById<TextView>(R.id.valor_data_item_pedido).let {
            it.text = dataSeparado
        }
        holder.itemView.findViewById<TextView>(R.id.valor_valor_item_pedido).let {
            it.text = getString(R.string.valor_monetario_simples, cursor.getString(3).toDouble())
        }

        holder.itemView.findViewById<TextView>(R.id.valor_forma_pg_item_pedido).let {
            it.text = cursor.getString(4)
        }
        holder.itemView.findViewById<TextView>(R.id.valor_status_item_pedido).let {
            it.text = cursor.getString(5)
        }

        if (cursor.getString(5) == "Em Orcamento") {
            holder.itemView.findViewById<TextView>(R.id.valor_status_item_pedido).let {
                it.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark))
            }
        }

    }

    /**
     * Opens the order's items by passing this card's id as the "pedidoID" argument to a chained
     * ItemPedidoCollectionFragment.
     */
    override fun onItemClick(holder: CollectionItemHolder, itemID: String) {
        super.onItemClick(holder, itemID)
        val itemPedidoCollectionFragment = ItemPedidoCollectionFragment()
        itemPedidoCollectionFragment.arguments = Bundle()
        itemPedidoCollectionFragment.arguments!!.putString("pedidoID", itemID)
        this.chain(itemPedidoCollectionFragment)
    }

    /**
     * Read in onInit and with !! in duplicarPedido, so it must be set before either runs.
     */
    private var authHandler: ExallaAuthHandler? = null
    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }
}
