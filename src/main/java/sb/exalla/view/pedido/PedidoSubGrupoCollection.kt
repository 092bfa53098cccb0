/*
 * Fragment that lists the subgroups of one Grupo as a card grid. The Grupo is found from the
 * "grupoUID" argument in onInit, and getSelect filters on that Grupo's codigo. Tapping a card
 * first checks the sales user in the background through authHandler. If the check passes, the
 * content area is replaced by a PedidoProdutoCollection for that subgroup; if not, the returned
 * info is shown and the login screen opens. onReady adds two options, and aoSelecionarOpcao tells
 * them apart by reference: one chains to HomeTabHost, the other opens a dialog that changes the
 * order's payment condition. authHandler and carrinhoCompras are dereferenced with !!, so they
 * must be set before onReady or any click.
 */
package sb.exalla.view.pedido

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import sb.core.data.DataNode
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseCollectionFragment
import sb.core.view.OpcaoItem
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.AlterarCondicaoPagamentoWeb
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.model.CondicaoPagamento
import sb.exalla.model.Grupo
import sb.exalla.view.home.HomeTabHost
import sb.exalla.view.login.LogInActivity
import sb.exalla.view.menu.MainActivityMenu

class PedidoSubGrupoCollection : BaseCollectionFragment() {

    private val LOG = PedidoSubGrupoCollection::class.java.simpleName

    /**
     * Both fields start null and are only read with !!, so calling onReady, onItemClick or the
     * payment dialog before they are assigned throws NullPointerException.
     */
    private var authHandler: ExallaAuthHandler? = null
    private var carrinhoCompras: CarrinhoCompras? = null

    private var appContext: AppContext? = null
    private var grupo: Grupo? = null
    /**
     * These hold the OpcaoItem instances returned by adicionarOpcao, so aoSelecionarOpcao can
     * compare the selected option against them.
     */
    private var notificacao: OpcaoItem? = null
    private var codicaoPagamento: OpcaoItem? = null

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    override fun getItemTemplate(): String {
        return "%descricao"
    }

    override fun afterOnbackPressed(): Boolean {
        return false
    }

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        this.appContext = AppContext.getFirst()
        // Cards are laid out in two columns, with three rows visible at once.
        this.collectionType = BaseCollectionFragment.CollectionType.CARDS
        setItemResLayout(R.layout.grupo_card_item)
        setNumberOfVisibleRows(3)
        setNumberOfColumns(2)

        // Throws if the fragment was created without arguments; grupo is later dereferenced in
        // getSelect, so "grupoUID" must resolve to an existing Grupo.
        val bundle = this.arguments!!
        this.grupo = Grupo.get(bundle.getString("grupoUID"))
    }

    override fun getSelect(): String {
        // The column order matters: onItemRendering reads imagemUrl by index 4. For example, a
        // grupo with codigo 12 gives the filter Grupo_codigo = '12'.
        return "SELECT uid, codigo, descricao, id, imagemUrl FROM SubGrupo where Grupo_codigo = '" + this.grupo!!.codigo + "'"
    }

    override fun onReady() {
        // A null count, or any count other than 0, 1 or 2, keeps this default icon; a count of 5,
        // for example, shows ic_notificacoes_3.
        var iconQuantNotificacao = R.drawable.ic_notificacoes_3
        val quantNotificacao = this.carrinhoCompras!!.pedido.quantNotificacao
        if (quantNotificacao != null && quantNotificacao == 0) {
            Log.d(LOG, "--- zero ")
            iconQuantNotificacao = R.drawable.ic_notificacoes
        } else if (quantNotificacao != null && quantNotificacao == 1) {
            Log.d(LOG, "--- um ")
            iconQuantNotificacao = R.drawable.ic_notificacoes_1
        } else if (quantNotificacao != null && quantNotificacao == 2) {
            Log.d(LOG, "--- dois ")
            iconQuantNotificacao = R.drawable.ic_notificacoes_2
        }

        this.notificacao = this.adicionarOpcao("Notificação", iconQuantNotificacao)
        this.codicaoPagamento = this.adicionarOpcao("Subgrupo: Alterar Condição pagamento", R.drawable.ic_condicao_pagamento_white)
    }

    override fun onBackPressed() {
        this.fragmentManager!!.popBackStack()
    }

    override fun onItemClick(holder: CollectionItemHolder, subGrupoUID: String) {
        super.onItemClick(holder, subGrupoUID)
        // The one-element array lets onBackground pass its result to onUiThread, because both
        // anonymous methods capture the same array.
        val dataNode = arrayOfNulls<DataNode>(1)
        this.runAsync(object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                dataNode[0] = authHandler!!.verificarUsuarioVenda()
            }

            override fun onUiThread(e: Exception?) {
                super.onUiThread(e)

                if (e != null) {
                    // These exception types count as a connection failure, which shows the alert
                    // and calls unchain. Any other exception shows "Erro" followed by its message.
                    if (e is RuntimeException || e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException) {
                        alert(R.string.alert_connectionfail)
                        unchain()
                    } else {
                        alert("Erro" + e.message)
                    }
                } else {
                    // The status attribute decides the outcome: true opens the product list for
                    // the tapped subgroup, and false shows the info text and starts LogInActivity.
                    val status = dataNode[0]!!.getAttr("status").bool()
                    if (status) {
                        criaPedidoProdutoCollection(subGrupoUID)
                    } else {
                        toast(dataNode[0]!!.getAttr("info").str())
                        startActivity(Intent(context, LogInActivity::class.java))
                    }
                }
            }
        })
    }

    private fun criaPedidoProdutoCollection(subGrupoUID: String) {
        val pedidoProdutoCollection = PedidoProdutoCollection()
        pedidoProdutoCollection.arguments = Bundle()
        pedidoProdutoCollection.arguments!!.putString("subGrupoUID", subGrupoUID)

        val ft = this.fragmentManager!!.beginTransaction()
        // The fragment is added under the tag "PedidoProdutoCollection" and pushed onto the back
        // stack, so popping the stack returns to this subgroup list.
        ft.replace(R.id.content_fragment, pedidoProdutoCollection, "PedidoProdutoCollection")
        ft.addToBackStack("PedidoProdutoCollection")
        ft.commit()
    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {
        // Images are center-cropped to 140x140. A white placeholder shows while loading, and
        // image_placeholder shows on failure.
        val options = RequestOptions()
            .centerCrop()
            .override(140, 140)
            .placeholder(ColorDrawable(Color.WHITE))
            .error(R.drawable.image_placeholder)

        // an unreachable URL makes Glide show the error image when there is no image
        var url = "http://erro.erro"
        // Index 4 is imagemUrl, following the SELECT column order. A null or empty value keeps the
        // fallback URL.
        if (!cursor.getString(4).isNullOrEmpty()) {
            url = cursor.getString(4)
        }

        // The loader's authentication result is cast to Glide Headers, so the image request
        // carries those headers. The cast throws if another type is returned.
        val entityLoader = SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader
        val headers = entityLoader.autenticarFtp() as Headers
        val glideUrl = GlideUrl(url, headers)

        // Glide.with(this) ties the request to this fragment's lifecycle.
        Glide.with(this)
            .load(glideUrl)
            .apply(options)
            .into(holder.mainImage)
    }

    override fun onEntityLoadError(entities: Array<Class<*>>, e: Exception) {
        super.onEntityLoadError(entities, e)
        // After the user dismisses the alert, the app navigates to the CLIENTES menu. This
        // requires the host activity to be a MainActivityMenu, or the cast fails.
        this.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                (this@PedidoSubGrupoCollection.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)

            }
        })
    }

    override fun onVisible() {
        super.onVisible()
        // The title is reset every time the fragment becomes visible.
        this.activity!!.title = "Categoria"
    }

    override fun aoSelecionarOpcao(opcao: OpcaoItem) {
        super.aoSelecionarOpcao(opcao)
        if (opcao == this.notificacao) {
            this.chain(HomeTabHost())
        } else if (opcao == this.codicaoPagamento) {

            val context = this.context
            val dialog = Dialog(context!!)
            // The dialog has no title and cannot be cancelled, so only the Salvar and Cancelar
            // buttons close it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)

            val v = View.inflate(context, R.layout.dialog_alterar_condicao_pagamento, null)

            //init spinner
            val spinner = v.findViewById<Spinner>(R.id.spn_cond_pagamento)
            val pagamentoList = CondicaoPagamento.list() as ArrayList<CondicaoPagamento>
            val pagamentoListDescricao = ArrayList<String>()
            // Descriptions are added in list order, so each spinner position matches a
            // description. The description also serves as the key for looking the condition up
            // again.
            for (pagamento in pagamentoList) {
                pagamentoListDescricao.add(pagamento.getDescricao())
            }
            val adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                pagamentoListDescricao
            )
            spinner.setAdapter(adapter)

            val cp = CondicaoPagamento.get(
                "codigo = ? ",
                this.carrinhoCompras!!.pedido.condicaoPagamento_codigo
            )
            // Preselects the entry whose description matches the order's current
            // condicaoPagamento_codigo.
            spinner.setSelection(pagamentoListDescricao.indexOf(cp.getDescricao()))

            val btnSalvar = v.findViewById<Button>(R.id.btn_salvar)
            btnSalvar.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // The current code is saved first, both to detect a real change and to restore
                    // it if sending fails.
                    val condicaoPagamento_codigo = this@PedidoSubGrupoCollection.carrinhoCompras!!.pedido.condicaoPagamento_codigo
                    val codicaoPagamentoSelecionada = CondicaoPagamento.get("descricao = ?", spinner.getSelectedItem())
                    // If the selected code equals the current one, the dialog simply closes.
                    if (codicaoPagamentoSelecionada.codigo != condicaoPagamento_codigo) {

                        // Change propagation is switched off before the code is changed. Both
                        // branches below switch it back on: the finally block when there are
                        // items, and an explicit call when there are none.
                        this@PedidoSubGrupoCollection.carrinhoCompras!!.pedido.desativarPropagacaoMudancas()

                            // When the order has items, the new condition is sent to the web
                            // inside onClick, on the UI thread. An exception rolls the code back.
                            if (this@PedidoSubGrupoCollection.carrinhoCompras!!.pedido.itensPedido.size > 0) {
                                try {
                                    this@PedidoSubGrupoCollection.carrinhoCompras!!.pedido.condicaoPagamento_codigo = CondicaoPagamento.get(
                                        "descricao = ?",
                                        spinner.getSelectedItem()
                                    ).getCodigo()
                                    AlterarCondicaoPagamentoWeb().enviarCondicaoPagamentoWeb()

                                    this@PedidoSubGrupoCollection.reloadCollection()
                                    dialog.dismiss()
                                } catch (e: Exception) {
                                    // Rollback step: the order goes back to the code it had before
                                    // the attempt.
                                    this@PedidoSubGrupoCollection.carrinhoCompras!!.pedido.condicaoPagamento_codigo = condicaoPagamento_codigo
                                    e.printStackTrace()
                                    // After the alert is dismissed, the app goes to the CLIENTES
                                    // menu, reloads the list and closes the edit dialog.
                                    this@PedidoSubGrupoCollection.alert(
                                        R.string.alert_connectionfail,
                                        object : DialogInterface.OnDismissListener {
                                            override fun onDismiss(di: DialogInterface) {
                                                (this@PedidoSubGrupoCollection.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                                                this@PedidoSubGrupoCollection.reloadCollection()
                                                dialog.dismiss()

                                            }
                                        })

                                } finally {
                                    // The finally block switches propagation back on, whether or
                                    // not sending succeeded.
                                    this@PedidoSubGrupoCollection.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
                                }
                            } else {
                                // With no items, the new code is only set locally, and nothing is
                                // sent to the web.
                                this@PedidoSubGrupoCollection.carrinhoCompras!!.pedido.condicaoPagamento_codigo = CondicaoPagamento.get(
                                    "descricao = ?",
                                    spinner.getSelectedItem()
                                ).getCodigo()
                                // Propagation is switched back on before reloadCollection, so the
                                // reload sees the order in its normal state.
                                this@PedidoSubGrupoCollection.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
                                this@PedidoSubGrupoCollection.reloadCollection()
                                dialog.dismiss()
                            }

                    } else {
                        dialog.dismiss()
                    }
                }
            })

            val btnCancelar = v.findViewById<Button>(R.id.btn_cancel)
            btnCancelar.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dialog.dismiss()
                }
            })

            // The inflated layout must be set as content before show, so the dialog displays the
            // spinner and buttons.
            dialog.setContentView(v)
            dialog.show()
        }
    }
}
