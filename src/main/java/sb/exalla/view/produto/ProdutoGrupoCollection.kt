/*
 * Shows product groups from the Grupo table as a two-column card grid, loading each card's image
 * with Glide using headers taken from the entity loader. Tapping a card opens the subgroup list
 * for that group's UID. When a user is logged in, a floating cart button starts a chain of
 * background checks: first whether the user may sell, then the order state, and then it either
 * jumps to the clients menu or prepares a new order in the shopping cart and opens the order tabs.
 * The collaborators arrive through the public setters, and the cart flow dereferences them with
 * !!, so the setters must run before onReady.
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
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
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

class ProdutoGrupoCollection : BaseCollectionFragment() {

    private var carrinhoCompras: CarrinhoCompras? = null
    private var webserviceClient: RemoteMethodClient? = null
    private var authHandler: ExallaAuthHandler? = null
    private lateinit var appContext: AppContext

    /**
     * Set only in onReady when a user is logged in. The cart button that leads to
     * iniciarNovoPedido exists only in that case, so the !! uses later in the flow rely on this.
     */
    private var cliente: Cliente? = null

    /**
     * Column order matters: onItemRendering reads index 4 as imagemUrl, so inserting a column
     * before it would feed the wrong value to Glide.
     */
    override fun getSelect(): String = "select uid, codigo, descricao, id, imagemUrl from Grupo"

    override fun getItemTemplate(): String = "%descricao"

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        appContext = AppContext.getFirst()

        // Cards are laid out in 2 columns with 3 rows visible, using the grupo_card_item layout
        // for each card.
        collectionType = CollectionType.CARDS
        setItemResLayout(R.layout.grupo_card_item)
        setNumberOfVisibleRows(3)
        setNumberOfColumns(2)
    }

    override fun onResume() {
        super.onResume()
        activity!!.title = "Grupo"
    }

    override fun onReady() {
        if (authHandler!!.loggedUser != null) {
            // The cast throws if the session has no Cliente under "cliente", so a logged user is
            // expected to carry one.
            cliente = authHandler!!.loggedUser!!.session["cliente"] as Cliente

            addFloatingButton(R.drawable.ic_carrinho_novo, resources.getColor(R.color.textColorSecondary), View.OnClickListener {

                    // A one-slot array lets onBackground hand its result to onUiThread, which runs
                    // later on the UI thread.
                    val nodes = arrayOfNulls<DataNode>(1)
                    runAsync((object : AsyncRunnable() {
                        override fun onBackground(dialog: ProgressDialog) {
                            nodes[0] = authHandler!!.verificarUsuarioVenda()
                        }

                        override fun onUiThread(backgroundException: Exception?) {
                            super.onUiThread(backgroundException)
                            if (backgroundException == null) {
                                // A true "status" continues to the order check. Otherwise the
                                // server's "info" text is shown and the login screen is opened.
                                if (nodes[0]!!.getAttr("status").bool())
                                    abrirPedido()
                                else {
                                    toast(nodes[0]!!.getAttr("info").str())
                                    startActivity(Intent(context, LogInActivity::class.java))
                                }
                            } else {
                                // RuntimeException is grouped with the network errors, so any
                                // unchecked failure in the background step is reported as a
                                // connection failure and followed by unchain().
                                if (backgroundException is RuntimeException ||
                                        backgroundException is TimeoutException ||
                                        backgroundException is SocketTimeoutException ||
                                        backgroundException is UnknownHostException) {
                                    alert(R.string.alert_connectionfail)
                                    unchain()
                                } else
                                    alert("Erro" + backgroundException.message)
                            }
                        }
                    })
                )
            })
        }
    }

    /**
     * Asks ExallaEntityLoader for the order state and reads only the first nested node. If its
     * "status" is true, it navigates to the clients menu. If not, its "codigoCond" becomes the
     * payment condition of the new order.
     */
    fun abrirPedido() {

        val nodes = arrayOfNulls<DataNode>(1)
        runAsync((object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                nodes[0] = ExallaEntityLoader.verificarPedido()
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                try {
                    if (backgroundException == null) {
                        if ((nodes[0]!!.nestedNodes.get(0) as DataNode).getAttr("status").bool()) {
                            (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                        } else {
                            val cond = (nodes[0]!!.nestedNodes.get(0) as DataNode).getAttr("codigoCond").str()
                            iniciarNovoPedido(cond)
                        }
                    } else {
                        if (backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException || backgroundException is RuntimeException) {
                            alert(R.string.alert_connectionfail)
                            unchain()
                        } else
                            alert("Erro: " + backgroundException.message)
                    }
                } catch (e: Exception) {
                    // Any failure while handling the result is printed and swallowed, so the user
                    // sees nothing. Examples are an empty nestedNodes list or an activity that is
                    // not a MainActivityMenu.
                    e.printStackTrace()
                }

            }
        })
       )
    }

    /**
     * Runs in the background. It loads the six entity classes first, then starts an order in the
     * cart, selects the logged client and only then writes the condition code onto the cart's
     * pedido.
     */
    private fun iniciarNovoPedido(condicaoPagamento: String) {

        runAsync((object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                loadEntity(arrayOf(Campanha::class.java, Grupo::class.java, SubGrupo::class.java, CondicaoPagamento::class.java, FormaPagamento::class.java, Cliente_financeiro::class.java));
                carrinhoCompras!!.iniciarNovoPedido();
                carrinhoCompras!!.selecionarCliente(cliente!!.getUID());
                carrinhoCompras!!.pedido.condicaoPagamento_codigo = condicaoPagamento;
            }

            // On success, the client's UID goes to PedidoTabHostFragment as "clienteUID", and that
            // fragment is chained on top of this one. Unlike the other handlers, this failure
            // branch only shows an alert.
            override fun onUiThread(e: Exception?) {
                if (e == null) {
                    val args = Bundle();
                    args.putString("clienteUID", cliente!!.getUID());
                    val fr = PedidoTabHostFragment();
                    fr.setArguments(args);
                    chain(fr);
                } else {
                    if (e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException || e is RuntimeException) {
                        alert(R.string.alert_connectionfail);
                    } else
                        alert("Erro: " + e.message);
                }
            }
        })
       )
    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {
        val requestOptions = RequestOptions()
                .centerCrop()
                .placeholder(ColorDrawable(Color.WHITE))
                .error(R.drawable.image_placeholder)

        // The authentication headers are fetched from the IoC container's "entityLoader" on every
        // item render and attached to each image request.
        val headers = (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp() as Headers

        // An empty or missing image URL is replaced by an unreachable one so the error placeholder is shown
        Glide.with(this)
                .load(GlideUrl((if (cursor.getString(4).isNullOrEmpty()) "http://erro.erro" else cursor.getString(4)), headers))
                .listener(object : RequestListener<Drawable> {
                    // Both callbacks only hide the progress bar. Returning false leaves Glide to
                    // set the loaded image, or the error drawable, on the target as usual.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        holder.mainImageProgressBar.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        holder.mainImageProgressBar.visibility = View.GONE
                        return false
                    }
                }).apply(requestOptions)
                .into(holder.mainImage)
    }

    /**
     * The clicked row's UID is passed on as the group that the subgroup screen filters by.
     */
    override fun onItemClick(holder: CollectionItemHolder, grupoUID: String) {
        super.onItemClick(holder, grupoUID)
        criaNaTelaSubGrupoCollection(grupoUID)
    }

    private fun restaurarFragment(fr: Fragment) {
        chain(fr, "ProdutoSubGrupoCollection")
    }

    private fun criaNaTelaSubGrupoCollection(grupoUID: String) {
        val selectedFragmentClass = ProdutoSubGrupoCollection()

        // The bundle is attached first and then filled through getArguments(), so "grupoUID" ends
        // up in the same bundle the new fragment reads.
        val args = Bundle()
        selectedFragmentClass.setArguments(args)
        selectedFragmentClass.getArguments()!!.putString("grupoUID", grupoUID)
        val tag = "ProdutoSubGrupoCollection"
        chain(selectedFragmentClass, tag)
    }

    /**
     * Back always returns to the activity's home fragment instead of popping the fragment chain.
     */
    override fun onBackPressed() {
        (activity as MainActivityMenu).changeFragment((activity as MainActivityMenu).homeFragment)
    }

    override fun afterOnbackPressed(): Boolean {
        return false
    }

    /**
     * The base handling runs first. Only timeout, unknown-host and unknown-service errors add the
     * connection-failure alert, and other errors get no extra message here.
     */
    override fun onEntityLoadError(entities: Array<Class<*>>, e: Exception) {
        super.onEntityLoadError(entities, e)
        if (e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException || e is UnknownServiceException)
            alert(R.string.alert_connectionfail)
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    fun setWebserviceClient(webserviceClient: RemoteMethodClient) {
        this.webserviceClient = webserviceClient
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }


    private fun  publicacaoEhDoTipoBuscado(publicacaoAtual: Publicacao?): Boolean {
        return publicacaoAtual != null
    }
}
