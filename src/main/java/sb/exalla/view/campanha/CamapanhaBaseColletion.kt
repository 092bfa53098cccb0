/*
 * Shows the Campanha rows as a card list built from a fixed SQL select, and lets the user refresh
 * the list, open a campaign or go to the order menu. onInit injects dependencies, stores the
 * select and reads the logged client from the session. It then sets the layout and swipe refresh,
 * and starts a first loadEntity for Campanha with the filter "campanha.lista = true". Each card is
 * filled in onItemRendering from the cursor and from a Campanha fetched by uid, and a click passes
 * that uid to CampanhaDetalheFragment. Connection-type load errors and failed refreshes both end
 * in the same connection-failure alert.
 */
package sb.exalla.view.campanha

import android.app.ProgressDialog
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.util.Log
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.TimeoutException

import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseCollectionFragment
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.Campanha
import sb.exalla.model.Cliente
import sb.exalla.view.campanha.detalhes.CampanhaDetalheFragment
import sb.exalla.view.menu.MainActivityMenu

class CamapanhaBaseColletion : BaseCollectionFragment() {
    private val log = CamapanhaBaseColletion::class.java.simpleName

    /**
     * Must be set through setAuthHandler before onInit and onReady run, because both dereference
     * it with !!.
     */
    private var authHandler: ExallaAuthHandler? = null

    private var carrinhoCompras: CarrinhoCompras? = null

    private lateinit var cliente: Cliente

    private var select : String? = null

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)

        // onItemRendering reads the cursor by index, so this column order matters: index 1 is
        // codigoBon, 5 is descricao and 8 is imagem_url. Rows whose codigoBon is 0 are left out.
        select = "SELECT uid, codigoBon, codigoCli, codprodBon, dataInicio, descricao, descricaoItem, descricaoProd, imagem_url, minimoVenda," +
                " orcamento, quantAtivada, quantLimite, tipoCampanha, totalBoni, dataFinal FROM Campanha WHERE codigoBon <> 0"

        // Throws if no user is logged in or if the session holds no Cliente under "cliente".
        cliente = authHandler!!.loggedUser!!.session["cliente"] as Cliente;

        setItemResLayout(R.layout.campanha_item_cardview)

        setCollectionType(BaseCollectionFragment.CollectionType.CARDS)

        setSwipeRefresh(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {

                // onBackground runs the load off the UI thread, then onUiThread receives the
                // exception it threw, or null on success.
                runAsync(object : AsyncRunnable() {

                    override fun onBackground(dialog: ProgressDialog) {
                        val exl = arrayOf<Class<*>>(Campanha::class.java)
                        loadEntity(exl, "campanha.lista = true")

                    }

                    override fun onUiThread(backgroundException: Exception?) {
                        super.onUiThread(backgroundException)
                        if (backgroundException == null) {
                            reloadCollection()
                            // The spinner is stopped on both branches, so a failed refresh does
                            // not leave it running.
                            stopSwipeAnimator()
                        } else {
                            alert(R.string.alert_connectionfail)
                            backgroundException.printStackTrace()
                            stopSwipeAnimator()
                        }
                    }

                })
            }
        })

        // The first load uses the same entity class and filter as the swipe refresh.
        val exl = arrayOf<Class<*>>(Campanha::class.java)
        loadEntity(exl, "campanha.lista = true")
    }

    override fun getItemTemplate(): String {
        return "%descricao"
    }

    override fun onVisible() {
        super.onVisible()
        activity!!.setTitle(getString(R.string.menu_properties_campanha))
    }

    override fun getSelect(): String? {

        return select
    }

    override fun onReady() {
        setMensagem_lista_vazia(getString(R.string.campanha_lista_vazia))

        // The cart button is added only when a user is logged in. Its click casts the host
        // activity to MainActivityMenu, so any other host throws ClassCastException.
        if ( authHandler!!.getLoggedUser() !=null) {

            addFloatingButton(R.drawable.ic_carrinho_novo, ContextCompat.getColor(context!!, R.color.textColorSecondary), object : View.OnClickListener {
                override fun onClick(v: View) {
                    (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.PEDIDOS.menuCode)
                }
            })
        }



    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {
        super.onItemRendering(holder, context, cursor)

        // Fetched by the holder's uid only to read descricaoProd; the other card fields come
        // straight from the cursor.
        val ent = Campanha.get(holder.uid.toString())

        val descricao = holder.itemView.findViewById(R.id.descricao) as TextView
        // Index 5 is descricao in the select's column order.
        descricao.setText(cursor.getString(5))

        val descricao_prod = holder.itemView.findViewById(R.id.id_descprod) as TextView
        descricao_prod.setText(ent.descricaoProd)

        // List images are cropped to 140 by 140, with a white placeholder while loading and
        // campanha_placeholder on error.
        val requestOptions = RequestOptions()
                .centerCrop().override(140, 140)
                .placeholder(ColorDrawable(Color.WHITE))
                .error(R.drawable.campanha_placeholder)

        // Column 1 is codigoBon and column 8 is the image URL. The image request carries the
        // headers from autenticarFtp(), passed as GlideUrl's second argument.
        Log.d(log, "--- cód bon " + cursor.getString(1))
        Log.d(log, "--- url " + cursor.getString(8))
        // An empty URL is replaced by an unreachable one so Glide falls back to the error image
        Glide.with(this).load(GlideUrl((if (cursor.getString(8) == "") "http://erro.erro"
        else cursor.getString(8)),
                (SBApplication.getIocContainer()["entityLoader"] as ExallaEntityLoader).autenticarFtp()))
                .apply(requestOptions)
                .into(holder.mainImage)
    }

    /**
     * The clicked uid goes under the "uid" key, which CampanhaDetalheFragment reads to fetch the
     * Campanha.
     */
    override fun onItemClick(holder: CollectionItemHolder, itemID: String) {
        super.onItemClick(holder, itemID)

        val cmd = CampanhaDetalheFragment()
        cmd.arguments = Bundle()
        cmd.arguments!!.putString("uid", itemID)
        chain(cmd)
    }



    /**
     * Only timeout, unknown host and unknown service errors raise the connection alert; any other
     * exception, or null, is handled by super alone.
     */
    override fun onEntityLoadError(entities: Array<Class<*>>, e: Exception?) {
        super.onEntityLoadError(entities, e)
        if (e != null && (e is TimeoutException
                        || e is SocketTimeoutException
                        || e is UnknownHostException
                        || e is UnknownServiceException))
            alert(R.string.alert_connectionfail)
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

}
