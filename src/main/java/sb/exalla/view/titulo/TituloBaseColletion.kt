/*
 * Lists the logged-in customer's Titulo rows as cards, with fixed filters, pull-to-refresh and a
 * button that opens the orders menu. onInit reads the Cliente from the user session, sets up the
 * card layout and a refresh listener that reloads Titulo and then calls reloadCollection. onReady
 * adds the filters and the button. Each time the fragment becomes visible, onVisible loads Titulo
 * again and calls reloadLocal. onItemRendering reads cursor columns by position, so it depends on
 * the column order in getSelect.
 */
package sb.exalla.view.titulo

import android.app.ProgressDialog
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.TimeoutException
import sb.core.auth.User
import sb.core.foundation.SBApplication
import sb.core.online.RemoteMethodClient
import sb.core.util.AsyncRunnable
import sb.core.view.BaseCollectionFragment
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.business.pedido.support.Financier
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.Cliente
import sb.exalla.model.Titulo
import sb.exalla.view.menu.MainActivityMenu

class TituloBaseColletion : BaseCollectionFragment() {

    /**
     * Nullable, but onInit and onReady dereference it with !!, so it must be set before the
     * fragment initialises.
     */
    private var authHandler : ExallaAuthHandler? = null
    private lateinit var carrinhoCompras : CarrinhoCompras
    private lateinit var webserviceClient: RemoteMethodClient
    private lateinit var cliente: Cliente

    override fun onInit(savedInstanceState: Bundle?) {
    SBApplication.injectDependencies(this)

    // Throws if no handler was set or no user is logged in. The session must also hold a Cliente
    // under "cliente", or the cast fails.
    val user: User = authHandler!!.loggedUser!!
    cliente = user.session["cliente"] as Cliente

        setCollectionType(BaseCollectionFragment.CollectionType.CARDS)
        setItemResLayout(R.layout.titulos_card_item_2)

        setSwipeRefresh(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                runAsync(object : AsyncRunnable() {
                    override fun onBackground(dialog: ProgressDialog) {
                        loadEntity(Titulo::class.java)
                    }

                    override fun onUiThread(backgroundException: java.lang.Exception?) {
                        super.onUiThread(backgroundException)

                        if(backgroundException != null) {
                            // The spinner is stopped on failure as well; otherwise the refresh
                            // animation would keep running after the error.
                            stopSwipeAnimator()

                            // Both branches show the same connection-fail alert, so every failure
                            // gives the same message.
                            if(backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException || backgroundException is UnknownServiceException) {

                                alert(R.string.alert_connectionfail)

                            }else{
                                alert(R.string.alert_connectionfail)
                            }
                        }else{
                            // Reloads the collection first and only then stops the animation, so
                            // the spinner stays up until the new rows are in place.
                            reloadCollection()
                            stopSwipeAnimator()
                        }
                    }
                })
            }
        })
    }

    override fun onReady(){
        // Each filter pairs a label with an SQL condition on Titulo. An empty condition stands for
        // all rows. "Abertos" needs a positive balance and no overdue days, "Baixados" a zero
        // balance, "Atrasados" one or more overdue days.
        adicionarFiltro("Todos", 0, "")
        adicionarFiltro("Abertos", 0, "valor_saldo_titulo > 0 and quantidade_dias_atraso = 0")
        adicionarFiltro("Baixados", 0, "valor_saldo_titulo = 0")
        adicionarFiltro("Atrasados", 0, "quantidade_dias_atraso > 0")
        setMensagem_lista_vazia(getString(R.string.titulo_lista_vazia))

        // The button is added only for a logged-in user. The handler itself must still be
        // non-null, and context!! requires the fragment to be attached.
        if(authHandler!!.loggedUser != null) {
            addFloatingButton(R.drawable.ic_carrinho_novo, ContextCompat.getColor(context!!, R.color.textColorSecondary), object : View.OnClickListener {
                override fun onClick(view: View?) {
                    (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.PEDIDOS.menuCode)
                }

            })
        }
    }

    override fun onVisible() {
        super.onVisible()
        activity?.setTitle(getString(R.string.menu_properties_titulos))

        // Runs on every visibility change. After a successful load, reloadLocal rereads the list
        // without the swipe-refresh path.
        runAsync(object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                loadEntity(Titulo::class.java)
            }

            override fun onUiThread(backgroundException: java.lang.Exception?) {
                super.onUiThread(backgroundException)

                if(backgroundException != null) {

                    if(backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException || backgroundException is UnknownServiceException) {

                        alert(R.string.alert_connectionfail)

                    }else{
                        alert(R.string.alert_connectionfail)
                    }
                }else{
                    reloadLocal()
                }
            }
        })
    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {

        // The date text below slices column 3 at fixed positions, so it must hold at least 8
        // characters. A shorter or null value throws while the item renders.
        super.onItemRendering(holder, context, cursor)

        // data_vencimento vem como yyyyMMdd e é exibida como dd/MM/yyyy
        val data = cursor.getString(3).substring(6,8) + "/" + cursor.getString(3).substring(4,6) + "/" + cursor.getString(3).substring(0,4)

        // Indexes follow the column order of getSelect: 2 codigo_titulo, 4
        // descricao_forma_pagamento, 5 numero_titulo, 6 quantidade_dias_atraso, 7
        // valor_saldo_titulo, 8 valor_titulo, 9 parcela.
        val exibir_parcela = holder.itemView.findViewById<TextView>(R.id.exibir_parcela_titulo)
        exibir_parcela.text = getString(R.string.txt_oportunidade_codigo, cursor.getString(2))

        val parcela = holder.itemView.findViewById<TextView>(R.id.titulo_card_parcela)
        parcela.text = getString(R.string.valor_parcela, cursor.getString(9))

        val numero_titulo = holder.itemView.findViewById<TextView>(R.id.collection_item_maintext)
        numero_titulo.text = getString(R.string.numero_titulo, cursor.getString(5))

        val data_vencimento = holder.itemView.findViewById<TextView>(R.id.titulo_card_data_vencimento)
        data_vencimento.text = data

        val forma_pagamento = holder.itemView.findViewById<TextView>(R.id.titulo_card_forma_pagamento)
        forma_pagamento.text = cursor.getString(4)

        val qtd_dias_atraso = holder.itemView.findViewById<TextView>(R.id.quantidade_dias_atraso)
        qtd_dias_atraso.text = cursor.getString(6)

        val saldo_titulo = holder.itemView.findViewById<TextView>(R.id.titulo_card_valor_titulo)
        val valor_total = holder.itemView.findViewById<TextView>(R.id.titulo_card_valor_saldo_titulo)

        // Column 8 (valor_titulo) goes to the titulo_card_valor_titulo view and column 7
        // (valor_saldo_titulo) goes to the saldo view. The local variable names are the reverse of
        // these ids. Both values pass through Financier.round2d before formatting.
        saldo_titulo.text = getString(R.string.valor_monetario_simples, Financier.round2d(cursor.getDouble(8)))
        valor_total.text = getString(R.string.valor_monetario_simples, Financier.round2d(cursor.getDouble(7)))
    }

    override fun getItemTemplate(): String {
        return ""
    }

    override fun getSelect(): String {
        // Reordering or inserting columns here shifts every positional index used in
        // onItemRendering. The filter conditions from onReady refer to valor_saldo_titulo and
        // quantidade_dias_atraso by name.
        return "SELECT UID, Cliente_codigo, codigo_titulo, data_vencimento, descricao_forma_pagamento, numero_titulo, quantidade_dias_atraso, valor_saldo_titulo, valor_titulo, parcela FROM Titulo"
    }

    /**
     * Supplies the handler that onInit and onReady dereference. It must be called before onInit.
     */
    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    fun setWebserviceClient(webserviceClient: RemoteMethodClient) {
        this.webserviceClient = webserviceClient
    }
}
