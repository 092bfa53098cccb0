/*
 * Lists the items of one registered order as cards and offers Editar and Remover actions for that
 * order. onInit loads the order from the "pedidoID" string in the arguments or saved state, and
 * onSaveInstanceState writes its uid back under that key. getSelect fetches the order's items, and
 * onItemRendering fills each card by column position. Both actions apply only while the situation
 * description equals "Em Orcamento". Removal deletes the order in the background and calls unchain
 * on success.
 */
package sb.exalla.view.pedido

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.TextView
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseCollectionFragment
import sb.core.view.OpcaoItem
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.Cliente
import sb.exalla.model.Pedido_cadastrado
import sb.exalla.view.menu.MainActivityMenu

class ItemPedidoCollectionFragment : BaseCollectionFragment() {
    lateinit private var cliente: Cliente
    lateinit private var pedidoCadastrado: Pedido_cadastrado
    private var editarPedido: OpcaoItem? = null
    private var removerOrcamento: OpcaoItem? = null

    private var authHandler: ExallaAuthHandler? = null

    private var carrinhoCompras: CarrinhoCompras? = null

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    override fun getItemTemplate(): String = ""

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        collectionType = CollectionType.CARDS
        setItemResLayout(R.layout.item_pedido_cadastrado_card_item_2)
        // authHandler and its loggedUser must be non-null here because of the !! operators, and
        // the cast throws if the session holds no Cliente under "cliente".
        cliente = authHandler!!.loggedUser!!.session["cliente"] as Cliente

        // A fresh fragment reads the id from its arguments. A recreated one reads the uid stored
        // by onSaveInstanceState, so the same order is shown again.
        pedidoCadastrado = if (savedInstanceState == null) {
            Pedido_cadastrado.get(arguments!!.getString("pedidoID"))
        } else {
            Pedido_cadastrado.get(savedInstanceState.getString("pedidoID"))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("pedidoID", pedidoCadastrado.uid)
    }

    override fun onVisible() {
        super.onVisible()
        reloadLocal()
    }

    /**
     * onItemRendering reads these columns by index (1 code, 2 description, 4 billed quantity, 5
     * unit price, 6 total), so reordering them changes what each card shows. Items are matched on
     * the order's codigo_pedido, not its uid.
     */
    override fun getSelect(): String {
        return "select uid, codigo_produto, descricao_produto, quantidade_falta, quantidade_faturada, valor_preco_unitario, valor_preco_total" +
                " from Item_pedido_cadastrado" +
                " where Pedido_cadastrado_Codigo = '" + pedidoCadastrado.codigo_pedido + "'"
    }

    override fun onReady() {
        editarPedido = adicionarOpcao("Editar", R.drawable.ic_edit_white_24dp)
        removerOrcamento = adicionarOpcao("Remover", R.drawable.ic_delete_forever_white_24dp)
    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {
        super.onItemRendering(holder, context, cursor)

        var textView = holder.itemView.findViewById<View>(R.id.descricao_item_pedido) as TextView
        textView.text = cursor.getString(2)

        // Descriptions of 31 characters or more are drawn at 12sp so they fit the card, while 30
        // characters keep the layout's size.
        if (textView.text.toString().length > 30)
            textView.textSize = 12f

        textView = holder.itemView.findViewById<View>(R.id.codigo_item_pedido) as TextView
        textView.text = cursor.getString(1)

        textView = holder.itemView.findViewById<View>(R.id.quantidade_faturada_item_pedido) as TextView
        textView.text = cursor.getString(4).toString()

        textView = holder.itemView.findViewById<View>(R.id.valor_preco_unitario_item_pedido) as TextView
        // The stored value is shown unformatted after the prefix, so "12.5" is displayed as
        // "R$12.5".
        textView.text = "R$" + cursor.getString(5)

        textView = holder.itemView.findViewById<View>(R.id.valor_preco_total_item_pedido) as TextView
        textView.text = "R$" + cursor.getString(6)

    }

    override fun aoSelecionarOpcao(opcao: OpcaoItem) {
        super.aoSelecionarOpcao(opcao)
        // Options are matched by identity against the instances created in onReady.
        if (opcao === removerOrcamento) {
            if (pedidoCadastrado.descricao_situacao_pedido == "Em Orcamento")
                // The deletion starts only from the confirm dialog's click listener. Orders in any
                // other situation get a toast instead.
                confirm(R.string.confirm_cancelar_pedido, DialogInterface.OnClickListener { dialog, which -> removerOcamento(pedidoCadastrado) })
            else
                toast("Este pedido não pode ser deletado")
        } else if (opcao === editarPedido) {
            if (pedidoCadastrado.descricao_situacao_pedido == "Em Orcamento")
                (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.PEDIDOS.menuCode)
            else
                toast("Este pedido não pode ser editado")
        }
    }

    /**
     * The delete runs in onBackground, off the UI thread. onUiThread then receives any exception
     * it threw.
     */
    private fun removerOcamento(pedidoCadastradoSelecionado: Pedido_cadastrado) {
        runAsync(object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                pedidoCadastradoSelecionado.delete()
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                // A null exception means the delete succeeded, so unchain is called. Any failure
                // shows the connection-failure alert.
                if (backgroundException == null)
                    unchain()
                else
                    alert(R.string.alert_connectionfail)
            }

        })
    }
}
