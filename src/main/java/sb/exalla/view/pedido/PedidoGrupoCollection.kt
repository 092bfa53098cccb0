/*
 * Shows product groups from the Grupo table as image cards and drives the first step of building
 * an order. Each card's image is loaded by Glide using headers from the entity loader. A click
 * checks the user's sales session on a background thread, then either opens the subgroup level for
 * that group or sends the user to login. Two options are added in onReady: a notification entry
 * whose icon reflects the order's notification count, and a payment-condition change that updates
 * the cart's order, sends it to the web when the order has items, and restores the old code on
 * failure. carrinhoCompras and authHandler are dereferenced with !!, so both must be set before
 * onReady and before any item click.
 */
package sb.exalla.view.pedido

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Window
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import sb.core.data.DataNode
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseCollectionFragment
import sb.core.view.BaseTabHostFragment
import sb.core.view.OpcaoItem
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.AlterarCondicaoPagamentoWeb
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.view.dialogs.InformacoesPagamentoDialog
import sb.exalla.view.home.HomeTabHost
import sb.exalla.view.login.LogInActivity
import sb.exalla.view.menu.MainActivityMenu

class PedidoGrupoCollection : BaseCollectionFragment() {

    private val log = PedidoGrupoCollection::class.java.simpleName
    private var carrinhoCompras: CarrinhoCompras? = null

    private var notificacao: OpcaoItem? = null
    private var codicaoPagamento: OpcaoItem? = null
    private var authHandler: ExallaAuthHandler? = null


    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)

        // The grid shows cards three rows high and two columns wide.
        collectionType = BaseCollectionFragment.CollectionType.CARDS

        setItemResLayout(R.layout.grupo_card_item)

        setNumberOfVisibleRows(3)
        setNumberOfColumns(2)
    }

    override fun onReady() {

        val pedido = carrinhoCompras!!.pedido
        val quantNotificacao = pedido.quantNotificacao
        val i: Int

        // The icon is chosen by count, for example 2 gives ic_notificacoes_2, while 3 or more, and
        // any negative value, fall to ic_notificacoes_3.
        if (quantNotificacao == 0) {
            Log.d(log, "--- zero ")
            i = R.drawable.ic_notificacoes
        } else if (quantNotificacao == 1) {

            Log.d(log, "--- um ")
            i = R.drawable.ic_notificacoes_1
        } else if (quantNotificacao == 2) {

            Log.d(log, "--- dois ")
            i = R.drawable.ic_notificacoes_2
        } else
            i = R.drawable.ic_notificacoes_3

        // The returned items are kept so aoSelecionarOpcao can match the selection by identity.
        notificacao = adicionarOpcao("Notificação", i)

        codicaoPagamento = adicionarOpcao("GRUPO: Alterar Condição pagamento", R.drawable.ic_condicao_pagamento_white)

    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {
        val options =
        RequestOptions()
                .centerCrop()
                .override(140, 140)
                .placeholder(ColorDrawable(Color.WHITE))
                .error(R.drawable.image_placeholder)

        // Auth headers are fetched for every rendered item; the cast assumes the IoC entry
        // "entityLoader" is an ExallaEntityLoader.
        val headers = (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp()
        Glide
                .with(this)
                .load(GlideUrl(if (cursor.getString(4).isNullOrEmpty())  "http://erro.erro" else cursor.getString(4) , headers as Headers))
                .apply(options)
                .into(holder.mainImage)
    }

    override fun getItemTemplate(): String {
        // The card text is filled from the descricao column of each row.
        return "%descricao"
    }

    override fun getSelect(): String {
        return "select uid, codigo, descricao, id, imagemUrl from Grupo"

    }

    override fun onItemClick(holder: CollectionItemHolder, grupoUID: String) {
        super.onItemClick(holder, grupoUID)

        // The one-slot array carries the background result over to the UI-thread callback.
        val dataNode = arrayOfNulls<DataNode>(1)

        runAsync(object : AsyncRunnable() {
            override fun onBackground(progressDialog: ProgressDialog) {
                dataNode[0] = authHandler!!.verificarUsuarioVenda()
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)

                if (backgroundException != null) {

                    // Connection-type failures, and any RuntimeException, show the connection
                    // alert and unchain; any other exception shows its message.
                    if (backgroundException is RuntimeException || backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException) {

                        alert(R.string.alert_connectionfail)
                        unchain()
                    } else
                        alert("Erro" + backgroundException.message)


                } else {


                    // A true "status" continues to the subgroups; otherwise the "info" text is
                    // shown and the login screen is started.
                    if (dataNode[0]!!.getAttr("status").bool()) {

                        criaPedidoSubGrupoCollection(grupoUID)

                    } else {
                        toast(dataNode[0]!!.getAttr("info").str())
                        startActivity(Intent(context, LogInActivity::class.java))
                    }


                }
            }
        })

    }

    private fun criaPedidoSubGrupoCollection(grupoUID: String) {
        val pedidoSubgrupoCollection = PedidoSubGrupoCollection()
        pedidoSubgrupoCollection.arguments = Bundle()
        pedidoSubgrupoCollection.arguments!!.putString("grupoUID", grupoUID)
        // fragmentManager is the manager holding this fragment, the controller's child manager, so
        // the subgroup level replaces this one in the same container under the tag the controller
        // looks up.
        val fm = fragmentManager
        val ft = fm!!.beginTransaction()
        ft.replace(R.id.content_fragment, pedidoSubgrupoCollection, "PedidoSubGrupoCollection")
        val tag = "PedidoSubGrupoCollection"
        ft.addToBackStack(tag)
        ft.commit()
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    /**
     * Back at the top level switches the tab host two levels up to tab 3; the !! and the cast
     * require that nesting.
     */
    override fun onBackPressed() {
        (parentFragment!!.parentFragment as BaseTabHostFragment).selectTab(3)
    }

    override fun afterOnbackPressed(): Boolean {
        return false
    }

    override fun onEntityLoadError(entities: Array<Class<*>>, e: Exception) {
        super.onEntityLoadError(entities, e)
        // After a load error, dismissing the alert moves to the clients menu.
        alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener {
            (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
        })

    }

    override fun aoSelecionarOpcao(opcao: OpcaoItem) {
        super.aoSelecionarOpcao(opcao)

        if (opcao === notificacao) {
            chain(HomeTabHost())
        } else if (opcao === codicaoPagamento) {
            val infPagDialog = InformacoesPagamentoDialog(context!!, carrinhoCompras!!)
            infPagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            infPagDialog.setCancelable(false)
            infPagDialog.setOnDismissListener(DialogInterface.OnDismissListener {
                // Nothing changes unless the dialog was confirmed and a different code was chosen.
                if (!infPagDialog.cancelled()) {
                    // Kept so it can be restored if sending the new payment condition fails
                    val condicaoPagamentoAntiga = carrinhoCompras!!.pedido.condicaoPagamento_codigo
                    if (infPagDialog.condicaoPagamentoCodigo != condicaoPagamentoAntiga) {
                        // Change propagation stays off while the code is swapped, and every branch
                        // below turns it back on.
                        carrinhoCompras!!.pedido.desativarPropagacaoMudancas()

                        // With no items in the order, the new code is set locally and no web call
                        // is made.
                        if (carrinhoCompras!!.pedido.itensPedido.size > 0) {
                            runAsync(object : AsyncRunnable() {
                                override fun onBackground(progressDialog: ProgressDialog) {
                                    // The order takes the new code before sending, and the old
                                    // value is kept in condicaoPagamentoAntiga for rollback.
                                    carrinhoCompras!!.pedido.condicaoPagamento_codigo = infPagDialog.condicaoPagamentoCodigo
                                    AlterarCondicaoPagamentoWeb().enviarCodicaoPagamentoWebAssinc()
                                }

                                override fun onUiThread(backgroundException: Exception?) {
                                    super.onUiThread(backgroundException)

                                    if (backgroundException == null) {
                                        carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
                                        reloadCollection()
                                    } else {
                                        // On failure, the old code is restored before propagation
                                        // resumes, so the order matches its state before the
                                        // dialog.
                                        carrinhoCompras!!.pedido.condicaoPagamento_codigo = condicaoPagamentoAntiga
                                        carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
                                        if (backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException || backgroundException is RuntimeException || backgroundException is ExecutionException) {
                                            alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener {
                                                (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                            })
                                        } else {
                                            alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener {
                                                (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                            })
                                        }
                                        backgroundException.printStackTrace()
                                        reloadCollection()
                                    }
                                }
                            })
                        } else {
                            carrinhoCompras!!.pedido.condicaoPagamento_codigo = infPagDialog.condicaoPagamentoCodigo
                            carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
                        }
                    }

                    // This reload runs as soon as the dialog closes, before any background send
                    // finishes; the async callback reloads again afterward.
                    reloadCollection()
                }
            })
            infPagDialog.show()
        }
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

}
