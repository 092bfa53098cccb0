/*
 * Shows the subgroups of one product group as a card grid with an image on each card, and lets a
 * logged-in user start or resume an order from a floating cart button. onInit reads the group from
 * the "grupoUID" argument, getSelect filters SubGrupo rows by that group's code, and
 * onItemRendering loads each card's image from the cursor's imagemUrl column. Tapping a card
 * chains a ProdutoCollection for that subgroup. The cart button runs three background steps in a
 * chain: verificarUsuarioVenda, then verificarPedido in abrirPedido, then entity loading and cart
 * setup in iniciarNovoPedido, and each step reports failures through alerts.
 */
package sb.exalla.view.produto

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.TimeoutException

import sb.core.data.DataNode
import sb.core.foundation.SBApplication
import sb.core.online.RemoteMethodClient
import sb.core.util.AsyncRunnable
import sb.core.view.BaseCollectionFragment
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.model.Campanha
import sb.exalla.model.Cliente
import sb.exalla.model.Cliente_financeiro
import sb.exalla.model.CondicaoPagamento
import sb.exalla.model.FormaPagamento
import sb.exalla.model.Grupo
import sb.exalla.model.Publicacao
import sb.exalla.model.SubGrupo
import sb.exalla.view.login.LogInActivity
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.pedido.PedidoTabHostFragment

class ProdutoSubGrupoCollection : BaseCollectionFragment() {

    private var appContext: AppContext? = null
    /**
     * Read from the logged user's session in onReady, and needed by iniciarNovoPedido for both the
     * cart's client and the clienteUID argument.
     */
    private var cliente: Cliente? = null
    /**
     * Resolved in onInit from the fragment arguments; getSelect dereferences it with !!, so the
     * query can only be built after onInit has run.
     */
    private var grupo: Grupo? = null
    private var webserviceClient: RemoteMethodClient? = null
    private var authHandler: ExallaAuthHandler? = null
    private var carrinhoCompras: CarrinhoCompras? = null

    override fun onInit(savedInstanceState: Bundle?) {
        // método que cria uma refência para o webserviceclient para acesso
        // ao serviço web
        SBApplication.injectDependencies(this)

        // Card layout with 2 columns, of which about 3 rows show at once (set below).
        collectionType =BaseCollectionFragment.CollectionType.CARDS
        setItemResLayout(R.layout.grupo_card_item)

        appContext = AppContext.getFirst()

        setNumberOfVisibleRows(3)
        setNumberOfColumns(2)

        setEntityLoaderParams(SubGrupo::class.java)

        // The fragment must be created with arguments holding "grupoUID"; without arguments this
        // throws before any loading starts.
        val arguments = this.arguments!!
        grupo = Grupo.get(arguments.getString("grupoUID"))
        appContext = AppContext.getFirst()
    }

    /**
     * The column order matters: onItemRendering reads index 4 as imagemUrl. A group code such as
     * O'X ends up in the query as 'O''X'.
     */
    override fun getSelect(): String {
        // aspas simples duplicadas para não quebrar o literal SQL
        return "SELECT uid, codigo, descricao, id, imagemUrl, Grupo_codigo FROM SubGrupo where Grupo_codigo = '" + this.grupo!!.getCodigo().toString().replace("'", "''") + "'"
    }

    override fun onReady() {
        // The cart button is only added when a user is logged in, so cliente is always set before
        // any click can reach iniciarNovoPedido.
        if (this.authHandler!!.getLoggedUser() != null) {
            cliente = this.authHandler!!.getLoggedUser()!!.session["cliente"] as Cliente
            addFloatingButton(R.drawable.ic_carrinho_novo, ContextCompat.getColor(this.context!!, R.color.textColorSecondary),
                object :
                    View.OnClickListener {

                    override fun onClick(v: View?) {
                        // A one-slot array lets the anonymous callback write the result on the
                        // background thread and read it later on the UI thread.
                        val nodes = arrayOfNulls<DataNode>(1)
                        runAsync(object : AsyncRunnable() {
                            @Throws(Exception::class)
                            override fun onBackground(dialog: ProgressDialog) {
                                nodes[0] = this@ProdutoSubGrupoCollection.authHandler!!.verificarUsuarioVenda()
                            }

                            override fun onUiThread(backgroundException: Exception?) {
                                super.onUiThread(backgroundException)
                                if (backgroundException != null) {
                                    when (backgroundException) {
                                        is RuntimeException, is TimeoutException, is SocketTimeoutException, is UnknownHostException -> {
                                            alert(R.string.alert_connectionfail)
                                            unchain()
                                        }
                                        else -> alert("Erro" + backgroundException.message)
                                    }
                                } else {
                                    // A true "status" means the user may sell and the order flow
                                    // continues; otherwise the server's "info" text is shown and
                                    // the login screen opens.
                                    if (nodes[0]!!.getAttr("status").bool()) {
                                        abrirPedido()
                                    } else {
                                        toast(nodes[0]!!.getAttr("info").str())
                                        startActivity(Intent(context, LogInActivity::class.java))
                                    }

                                }
                            }// onUiThread
                        })// runAsync
                    }// onClick
                })// addFloatingButton
        }// if
    }// onReady

    /**
     * Asks verificarPedido about the open order. A true status in the first nested node sends the
     * user to the clients menu; otherwise a new order is started with that node's "codigoCond"
     * payment condition.
     */
    fun abrirPedido() {
        val dataNode = arrayOfNulls<DataNode>(1)

        runAsync(object : AsyncRunnable() {
            @Throws(Exception::class)
            override fun onBackground(dialog: ProgressDialog) {
                dataNode[0] = ExallaEntityLoader.verificarPedido()

            }//onBackground

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                // Errors while reading the reply, such as an empty nestedNodes list, are caught
                // here and only printed, so the click then has no visible effect.
                try {
                    if (backgroundException == null) {
                        if (dataNode[0]!!.nestedNodes[0].getAttr("status").bool()) {
                            (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                        } else {
                            iniciarNovoPedido(dataNode[0]!!.nestedNodes[0].getAttr("codigoCond").str())
                        }
                    } else {
                        when (backgroundException) {
                            is TimeoutException, is SocketTimeoutException, is UnknownHostException, is RuntimeException -> {
                                alert(R.string.alert_connectionfail)
                                unchain()
                            }
                            else -> alert("Erro: " + backgroundException.message)
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } //try-catch
            }
        })
    }//abrirPedido

    /**
     * Loads every entity type in the list before the cart is touched, then starts a new order,
     * selects the logged client and stores the payment condition code on the order it just
     * started.
     */
    private fun iniciarNovoPedido(condicaoPagamento: String) {
        this.runAsync(object : AsyncRunnable() {
            @Throws(Exception::class)
            override fun onBackground(dialog: ProgressDialog) {

                this@ProdutoSubGrupoCollection.loadEntity(
                    arrayOf(
                        Campanha::class.java,
                        Grupo::class.java,
                        SubGrupo::class.java,
                        CondicaoPagamento::class.java,
                        FormaPagamento::class.java,
                        Cliente_financeiro::class.java
                    )
                )

                carrinhoCompras!!.iniciarNovoPedido()
                carrinhoCompras!!.selecionarCliente(cliente!!.uid)
                carrinhoCompras!!.pedido.condicaoPagamento_codigo = condicaoPagamento
            }

            // Unlike the other callbacks, this one does not call super.onUiThread and does not
            // unchain on failure, so the user stays on this screen after the alert.
            override fun onUiThread(exception: Exception?) {
                if (exception == null) {

                    // The order screen receives the client through the "clienteUID" argument.
                    val bundle = Bundle()
                    bundle.putString("clienteUID", (this@ProdutoSubGrupoCollection.cliente!!.uid))
                    val pedidoTabHostFragment = PedidoTabHostFragment()
                    pedidoTabHostFragment.arguments = bundle
                    chain(pedidoTabHostFragment)

                } else {
                    when (exception) {
                        is TimeoutException, is SocketTimeoutException, is UnknownHostException, is RuntimeException -> alert(
                            R.string.alert_connectionfail
                        )
                        else -> alert("Erro: " + exception.message)
                    }

                }
            }
        })
    }

    /**
     * Back leaves this screen by unchaining it from the fragment chain.
     */
    override fun onBackPressed() {
        unchain()
    } //onBackPressed()

    override fun afterOnbackPressed(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        this.activity!!.title = "Subgrupo"
    }

    /**
     * The second parameter is the tapped row's UID, which is passed on as the subGrupoUID of the
     * product list.
     */
    override fun onItemClick(holder: CollectionItemHolder, subGrupoUID: String) {
        criaNaTelaProdutoCollection(subGrupoUID)
    }

    private fun restaurarFragment(produtoCollection: Fragment) {
        chain(produtoCollection, "ProdutoCollection")
    }

    /**
     * The product list receives its subgroup through the "subGrupoUID" argument and is chained
     * under the "ProdutoCollection" tag.
     */
    private fun criaNaTelaProdutoCollection(uid: String) {
        val produtoCollection = ProdutoCollection()

        produtoCollection.arguments = Bundle()
        produtoCollection.arguments!!.putString("subGrupoUID", uid)

        chain(produtoCollection, "ProdutoCollection")
    }

    /**
     * Each card's text is the row's descricao column.
     */
    override fun getItemTemplate(): String {
        return "%descricao"
    }


    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {

        // A white placeholder shows while the image loads, and image_placeholder shows if loading
        // fails.
        val requestOptions = RequestOptions()
        requestOptions.centerCrop()
        requestOptions.placeholder(ColorDrawable(Color.WHITE))
        requestOptions.error(R.drawable.image_placeholder)

        Glide.with(this)
            .load(
                GlideUrl(
                    if (cursor.getString(4).isNullOrEmpty()) "http://erro.erro" else cursor.getString(4),
                    (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp()
                )
            ).listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // The card's progress bar is hidden when loading succeeds; returning false
                    // lets Glide put the drawable into the ImageView itself.
                    holder.mainImageProgressBar.visibility = View.GONE
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // The progress bar is also hidden on failure, and returning false lets Glide
                    // show the error drawable.
                    holder.mainImageProgressBar.visibility = View.GONE
                    return false
                }

            })
            .apply(requestOptions)
            .into(holder.mainImage)

    }//onItemRendering

    /**
     * After the base handling, only timeout, unknown host and unknown service errors add the
     * connection alert; other load errors get no alert here.
     */
    override fun onEntityLoadError(entities: Array<Class<*>>, e: Exception) {
        super.onEntityLoadError(entities, e)
        when (e) {
            is TimeoutException, is SocketTimeoutException, is UnknownHostException, is UnknownServiceException -> alert(
                R.string.alert_connectionfail
            )
        }
    }

    /**
     * onReady and the cart click path dereference this with !!, so it must be set before the
     * fragment becomes ready.
     */
    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    /**
     * iniciarNovoPedido dereferences this with !!, so it must be set before a new order is
     * started.
     */
    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    fun setWebserviceClient(webserviceClient: RemoteMethodClient) {
        this.webserviceClient = webserviceClient
    }

    private fun publicacaoEhDoTipoBuscado(pub: Publicacao?): Boolean {
        return pub != null
    }//publicacaoEhDoTipoBuscado

}//class
