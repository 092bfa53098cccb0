/*
 * Shows the current order's cart items as cards and lets the user change an item's quantity,
 * remove it, open notifications or change the payment condition. The cart must be passed in
 * through setCarrinhoCompras before the collection loads, because the query, the rendering and
 * every edit read its pedido. Quantity editing runs in a dialog whose minus, plus and focus-loss
 * handlers share one mutable box holding the previous quantity. Those handlers check the sales
 * multiple, the per-item limit, stock and the client's credit ceiling, and roll back when a check
 * fails. Each edit starts with iniciarEdicaoItemPedido on the cart and ends with
 * finalizaEdicaoItem, and the list is queried again whenever the tab becomes visible.
 */
package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import sb.core.foundation.SBApplication
import sb.core.view.AcaoItem
import sb.core.view.BaseCollectionFragment
import sb.core.view.BaseTabHostFragment
import sb.core.view.OpcaoItem
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.business.pedido.support.Financier
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.model.Cliente_financeiro
import sb.exalla.model.ItemPedido
import sb.exalla.view.dialogs.InformacoesPagamentoDialog
import sb.exalla.view.home.HomeTabHost
import sb.exalla.view.menu.MainActivityMenu

/**
 * Card list over the ItemPedido rows of one order. Actions and options are registered in onReady
 * and matched by reference in aoSelecionarAcao and aoSelecionarOpcao.
 */
class CarrinhoComprasCollectionFragment : BaseCollectionFragment() {

    /**
     * lateinit because it is only assigned in onReady. The selection callbacks compare against it
     * with ===, so they must not run before onReady.
     */
    private lateinit var editarProduto: AcaoItem
    private lateinit var removerProduto: AcaoItem
    private lateinit var notificacao: OpcaoItem
    /**
     * Nullable, unlike the other menu entries. Until onReady assigns it, the === check in
     * aoSelecionarOpcao cannot match.
     */
    private var codicaoPagamento: OpcaoItem? = null

    /**
     * Must be set through setCarrinhoCompras before getSelect, onReady or any edit runs. Each of
     * those dereferences it with !!, so a missing cart throws NullPointerException.
     */
    internal var carrinhoCompras: CarrinhoCompras? = null
    /**
     * Read once, when the fragment is constructed.
     */
    internal var appContext =  AppContext.getFirst()
    /**
     * Log tag taken from the runtime class name.
     */
    internal val log:String = javaClass.simpleName

    override fun getItemTemplate(): String {
        return ""
    }

    /**
     * Injects dependencies before the collection is configured, then switches the list to card
     * mode with the cart item card layout.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        this.collectionType = CollectionType.CARDS
        this.setItemResLayout(R.layout.carrinho_item_card)
    }

    /**
     * The column order is a contract with onItemRendering, which reads index 0 as codigo, 1 as
     * codigo_barras, 2 as descricao and 7 as urlimagem. Reordering these columns shifts what each
     * card shows.
     */
    override fun getSelect(): String {

        // The order code is concatenated inside single quotes rather than bound as a parameter.
        // Only rows of the cart's own order are listed.
        val select = "select codigo, codigo_barras, descricao, " +
                "quantidade, preco_unitario_caixa, unidade, " +
                "Pedido_codigo, urlimagem, " +
                "preco_unitario_venda, quantidadeBonificado from ItemPedido " +
                "where Pedido_codigo = '" + this.carrinhoCompras!!.pedido.codigo + "'"

        return select
    }

    /**
     * Registers the menu entries and the empty-list message. The notification icon is chosen from
     * the order's pending count.
     */
    override fun onReady() {
        val pedido = carrinhoCompras!!.pedido

        val quantNotificacao = pedido.quantNotificacao

        val drawableId: Int
        // Nested checks map the count to an icon. 0 gives ic_notificacoes, 1 gives the _1 icon and
        // 2 gives the _2 icon. Null, and any other value such as 5, fall through to the _3 icon.
        if (quantNotificacao == null || quantNotificacao != 0) {
            if (quantNotificacao == null || quantNotificacao != 1) {
                if (quantNotificacao == null || quantNotificacao != 2) {
                    drawableId = R.drawable.ic_notificacoes_3

                } else {
                    Log.d(log,"--- dois ")
                    drawableId = R.drawable.ic_notificacoes_2

                }
            } else {

                Log.d(log,"--- um ")
                drawableId = R.drawable.ic_notificacoes_1

            }
        } else {

            Log.d(log,"--- zero ")
            drawableId = R.drawable.ic_notificacoes

        }

        this.notificacao = adicionarOpcao("Notificação", drawableId)
        // Picks black action icons from Lollipop on and white ones below it. The labels stay the
        // same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.editarProduto = adicionarAcao("Editar", R.drawable.ic_mode_edit_black_24dp)
            this.removerProduto = adicionarAcao("Remover", R.drawable.ic_delete_forever_black)

        } else {
            this.editarProduto = adicionarAcao("Editar", R.drawable.ic_edit_white_24dp)
            this.removerProduto = adicionarAcao("Remover", R.drawable.ic_delete_forever_white_24dp)
        }
        this.codicaoPagamento = adicionarOpcao("Carrinho: Alterar Condição pagamento", R.drawable.ic_condicao_pagamento_white)
        this.setMensagem_lista_vazia(getString(R.string.carrinho_lista_vazia))

    }

    /**
     * Installs the swipe-to-refresh handler again on every resume.
     */
    override fun onResume() {
        super.onResume()

        this.setSwipeRefresh(CarrinhoComprasCollectionFragmentOnResumeClosure(this))
    }

    /**
     * Looks the item up by Produto_codigo using the checked id. It then dispatches on which
     * registered action was chosen.
     */
    override fun aoSelecionarAcao(acao: AcaoItem, checkedItemId: Any) {
        val itemPedido = ItemPedido.get("Produto_codigo = ?", checkedItemId)

        if (acao === this.editarProduto) {
            val isBonificado = itemPedido.bonificado
            // Bonus (bonificado) items cannot be edited. Only an alert is shown.
            if (isBonificado) {
                this.alert(R.string.tentativa_edicao_bonificado)
            } else {
                val alteraQuantidadeDialog = Dialog(this.context!!)
                val alteraQuantidadeView = View.inflate(this.context, R.layout.dialog_edicao_quantidade, null)
                alteraQuantidadeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Not cancelable, so the dialog closes only through the save or cancel buttons.
                // Both of those end the edit on the cart.
                alteraQuantidadeDialog.setCancelable(false)
                // Opens the edit on the cart before any handler changes itemPedido.quantidade.
                iniciarEdicaoItemPedido(itemPedido)

                (alteraQuantidadeView.findViewById(R.id.txt_produto) as TextView).text = itemPedido.descricao

                (alteraQuantidadeView.findViewById(R.id.txt_codigo) as TextView).text = getString(R.string.view_produtocollection_cod_ean, itemPedido.codigo, itemPedido.codigo_barras)
                alteraQuantidadeView.findViewById<View>(R.id.txt_titulo).visibility = View.GONE

                val removerQuantidadeBotao = alteraQuantidadeView.findViewById(R.id.botao_remover_quantidade_item_pedido) as ImageView
                val adicionarQuantidadeBotao = alteraQuantidadeView.findViewById(R.id.botao_adicionar_quantidade_item_pedido) as ImageView
                val quantidadeEditText = alteraQuantidadeView.findViewById(R.id.txt_quantidade) as EditText

                // The quantity before editing. Cancel restores it.
                val valorBkp = itemPedido.quantidade!!
                // One-slot mutable box for the previous quantity. It is shared by the three
                // handlers below and passed to the save closure, which sees the same slot.
                val quantidadeAntiga = arrayOfNulls<Int>(1)

                removerQuantidadeBotao.setOnClickListener(View.OnClickListener {
                    // The minus button subtracts one sales multiple. If the field is empty, it
                    // starts from the item's current quantity. It does not check that the result
                    // is a multiple.
                    quantidadeAntiga[0] = 0

                    // A field reading exactly "0" is refused with an alert, so the minus button
                    // does not go below zero from a zero field.
                    if (quantidadeEditText.getText().toString() != "0") {
                        if (quantidadeEditText.getText().toString().length != 0) {
                            quantidadeAntiga[0] = Integer.parseInt(quantidadeEditText.getText().toString())
                        } else {
                            quantidadeAntiga[0] = itemPedido.quantidade
                        }

                        // Example with 12 in the field and multiploVenda 6: proximojision is 6. It
                        // is written both to the item and to the field.
                        val proximojision = if (quantidadeAntiga[0] != null) quantidadeAntiga[0]!! - Integer.valueOf(itemPedido.multiploVenda.toInt()) else null
                        val proximoValor = proximojision.toString()

                        itemPedido.quantidade = proximojision
                        quantidadeEditText.setText(proximoValor)

                        // At zero or below the minus button is greyed and disabled. Above zero it
                        // is re-enabled.
                        if (itemPedido.quantidade!! <= 0) {
                            aplicarEstiloDesabilitado(removerQuantidadeBotao)
                        } else {
                            aplicarEstiloHabilitado(removerQuantidadeBotao)
                        }

                    } else {
                        alert("Quantidade 0!")
                    }
                })

                // The plus button adds one sales multiple after checking, in order, the multiple
                // rule, quantidade_limite, stock and then the credit ceiling.
                adicionarQuantidadeBotao.setOnClickListener(View.OnClickListener {
                    quantidadeAntiga[0] = 0

                    if (quantidadeEditText.getText().toString().length != 0) {
                        quantidadeAntiga[0] = Integer.parseInt(quantidadeEditText.getText().toString())
                    } else {
                        quantidadeAntiga[0] = itemPedido.quantidade
                    }

                    // The current value must already be a multiple. With multiploVenda 6, a field
                    // of 7 fails here, and a multiple of 0 would throw ArithmeticException inside
                    // isMultiple.
                    if (isMultiple(quantidadeAntiga[0]!!, itemPedido.multiploVenda.toInt())) {

                        val proximojision = if (quantidadeAntiga[0] != null) quantidadeAntiga[0]!! + Integer.valueOf(itemPedido.multiploVenda.toInt()) else null
                        val proximoValor = proximojision.toString()

                        // Example with a field of 18, multiple 6 and limit 20: the next value 24
                        // exceeds the limit. The field keeps 18 and the handler returns.
                        if (proximojision!! > itemPedido.quantidade_limite!!) {
                            quantidadeEditText.setText(quantidadeAntiga[0].toString())
                            alert(R.string.alert_limite_excedido)
                            return@OnClickListener
                        } else {

                            // Example with a field of 6, multiple 6 and estoque 10: the next value
                            // 12 is above stock, so the else branch reverts the field.
                            if (proximojision <= Integer.valueOf(itemPedido.estoque)) {

                                quantidadeEditText.setText(proximoValor)
                                itemPedido.quantidade = proximojision

                                // The quantity is applied first so the credit check totals the
                                // cart including it. If the credit check fails, both the item and
                                // the field go back to the old value.
                                if (clienteSemLimiteCreditoDisponivel(carrinhoCompras!!)) {
                                    itemPedido.quantidade = quantidadeAntiga[0]
                                    quantidadeEditText.setText(quantidadeAntiga[0].toString())
                                    dialogLimiteCredito()
                                    return@OnClickListener
                                }
                            } else {
                                quantidadeEditText.setText(quantidadeAntiga[0].toString())
                                alert("Estoque Insuficiente")
                                // When the previous value was 0, the handler stops here. Otherwise
                                // the item quantity is restored to it.
                                if (quantidadeAntiga[0] != null && quantidadeAntiga[0] == 0) {
                                    return@OnClickListener
                                } else {
                                    itemPedido.quantidade = quantidadeAntiga[0]
                                }
                            }
                        }
                    } else {
                        alert("Só é possível inserir quantidade múltipla de " + itemPedido.multiploVenda + " para este produto!")
                        // On a multiple violation only the field is reset to 0.
                        // itemPedido.quantidade keeps its value.
                        quantidadeEditText.setText("0")
                    }
                    // Enables the minus button from the item's quantity, not from the field.
                    if (itemPedido.quantidade!! <= 0) {
                        aplicarEstiloDesabilitado(removerQuantidadeBotao)
                    } else {
                        aplicarEstiloHabilitado(removerQuantidadeBotao)
                    }
                })

                // Acts only when the field loses focus. It validates the typed value with the same
                // multiple, stock and credit checks as the plus button, but does not apply the
                // per-item limit.
                quantidadeEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        quantidadeAntiga[0] = 0
                        // Stays 0 when the field is empty, so an empty field goes through the
                        // checks below as a quantity of zero.
                        var quantidadeAntiga2: Int? = 0

                        if (quantidadeEditText.getText() != null && quantidadeEditText.getText().toString().length != 0) {
                            quantidadeAntiga[0] = itemPedido.quantidade
                            quantidadeAntiga2 = Integer.parseInt(quantidadeEditText.getText().toString())
                        } else {
                            alert("Campo Vazio!")
                        }
                        // Starts the cart edit again before the typed value is applied.
                        iniciarEdicaoItemPedido(itemPedido)

                        // Example with multiploVenda 6: typing 12 passes, while typing 10 reverts
                        // the field to the item's previous quantity and shows the multiple alert.
                        if (isMultiple(quantidadeAntiga2!!, itemPedido.multiploVenda.toInt())) {
                            quantidadeAntiga[0] = itemPedido.quantidade
                            itemPedido.quantidade = quantidadeAntiga2


                            if (quantidadeAntiga2!! <= Integer.valueOf(itemPedido.estoque)) {
                                quantidadeEditText.setText(quantidadeAntiga2!!.toString())
                                itemPedido.quantidade = quantidadeAntiga2

                                // Same rollback as in the plus handler. The cart total is computed
                                // with the new value, and if it exceeds the ceiling the previous
                                // quantity is restored.
                                if (clienteSemLimiteCreditoDisponivel(carrinhoCompras!!)) {
                                    itemPedido.quantidade = quantidadeAntiga[0]
                                    quantidadeEditText.setText(quantidadeAntiga[0].toString())
                                    dialogLimiteCredito()
                                    return@OnFocusChangeListener
                                }
                            } else {
                                quantidadeEditText.setText(quantidadeAntiga[0].toString())
                                alert("Estoque Insuficiente")
                                if (quantidadeAntiga[0] != null && quantidadeAntiga[0] == 0) {
                                    return@OnFocusChangeListener
                                } else {
                                    itemPedido.quantidade = quantidadeAntiga[0]
                                }
                            }
                            quantidadeEditText.setText(quantidadeAntiga2!!.toString())

                        } else {
                            quantidadeEditText.setText(quantidadeAntiga[0].toString())
                            alert("Só é possível inserir quantidade multipla de " + itemPedido.multiploVenda + " para este produto!")
                        }
                    }
                }

                (alteraQuantidadeView.findViewById(R.id.txt_quantidade) as EditText).setText(itemPedido.quantidade!!.toString())

                val salvarBtn = alteraQuantidadeView.findViewById(R.id.btn_salvar) as Button
                // Saving goes through a separate closure. That closure receives the shared box,
                // the field, the item and the dialog.
                salvarBtn.setOnClickListener( CarrinhoComprasCollectionFragmentAoSelecionarAcaoClosure4(this,quantidadeAntiga,quantidadeEditText,itemPedido,alteraQuantidadeDialog))

                val cancelBtn = alteraQuantidadeView.findViewById(R.id.btn_cancel) as Button
                cancelBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Restores the pre-edit quantity and closes the cart edit. Any exception
                        // is only printed, so the dialog is dismissed either way.
                        try {
                            itemPedido.quantidade = valorBkp
                            finalizaEdicaoItem(itemPedido)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        alteraQuantidadeDialog.dismiss()
                    }
                })

                alteraQuantidadeDialog.setContentView(alteraQuantidadeView)
                alteraQuantidadeDialog.show()
            }
        }

        // Removal is refused for bonus items. For other items it asks for confirmation, and the
        // closure performs the removal.
        if (acao === this.removerProduto) {
            val isBonificado = itemPedido.bonificado
            if (isBonificado) {
                this.alert(R.string.tentativa_exclusao_bonificado)
            } else {
                this.confirm(R.string.confirm_exclusao_item_pedido, CarrinhoComprasCollectionFragmentAoSelecionarAcaoClosure6(this,itemPedido))
            }
        }
    }

    /**
     * The base handler runs first. Then the option is matched by reference against the two
     * registered entries.
     */
    override fun aoSelecionarOpcao(opcao: OpcaoItem) {
        super.aoSelecionarOpcao(opcao)
        if (opcao === this.notificacao) {

            this.chain(HomeTabHost())

        } else if (opcao === this.codicaoPagamento) {

            val dialog = InformacoesPagamentoDialog(this.context!!, carrinhoCompras!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            // The dismiss listener receives the dialog, so it can react after the payment
            // condition changes.
            dialog.setOnDismissListener(CarrinhoComprasCollectionFragmentAoSelecionarOpcaoClosure(this,dialog))
            dialog.show()
        }
    }

    /**
     * Reloads the full ItemPedido by codigo and order for the values the query row lacks, such as
     * discount, unit and quantity. Text for the title, codes and image comes straight from cursor
     * columns.
     */
    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {

        val itemPedido = ItemPedido.get("codigo=? and Pedido_codigo=?", cursor.getString(0), this.carrinhoCompras!!.pedido.codigo)

        val txtTitulo = holder.itemView.findViewById(R.id.titulo) as TextView
        val txtCodigo = holder.itemView.findViewById(R.id.txt_codigo) as TextView
        val txt_precoUn = holder.itemView.findViewById(R.id.preco_unitario_venda) as TextView
        val txt_precoPor = holder.itemView.findViewById(R.id.quantidade_total_item) as TextView
        val txt_qtd = holder.itemView.findViewById(R.id.txt_carrinho_quantidade) as TextView
        val txt_boni = holder.itemView.findViewById(R.id.txt_carrinho_boni) as TextView
        val txt_total = holder.itemView.findViewById(R.id.preco_total_item) as TextView

        val imageBonificacao = holder.itemView.findViewById(R.id.imageViewBonificacaoCarrinho) as ImageView

        // Hidden by default and shown only when the quantidadeBonificado column is non-null and
        // greater than 0. Recycled holders need this reset every time.
        imageBonificacao.visibility = View.GONE
        if ((cursor.getString(cursor.getColumnIndex("quantidadeBonificado")) != null) &&
                cursor.getInt(cursor.getColumnIndex("quantidadeBonificado")) > 0){
            imageBonificacao.visibility = View.VISIBLE
        }

        txt_precoUn.visibility = View.VISIBLE
        // Every text is cleared before filling, so a recycled card never keeps values from another
        // item.
        txtTitulo.text = ""
        txtCodigo.text = ""
        txt_precoUn.text = ""
        txt_precoPor.text = ""
        txt_qtd.text = ""
        txt_boni.text = ""
        txt_total.text = ""

        txtTitulo.text = cursor.getString(2)
        txtCodigo.text = "Cod:" + cursor.getString(0) + " EAN: " + cursor.getString(1)
        txt_precoUn.text = "De R$: " + Financier.round2d(itemPedido.preco_unitario_caixa!!).toString()

        // desconto_maximo is converted with Double.valueOf. The percentage is appended only when
        // it is above zero.
        if (java.lang.Double.valueOf(itemPedido.desconto_maximo) > 0) {
            txt_precoPor.text = "Por: R$ " + Financier.round2d(itemPedido.preco_unitario_venda!!).toString() + " (" + itemPedido.desconto_maximo + "%)"

        } else {
            txt_precoPor.text = "Por: R$ " + Financier.round2d(itemPedido.preco_unitario_venda!!).toString()
        }

        txt_qtd.text = "Quantidade: " + itemPedido.quantidade!!.toString() + " " + itemPedido.unidade

        val bonificado = itemPedido.quantidadeBonificado

        // The bonus line is left empty when the bonus quantity is null or 0.
        if (bonificado != null && bonificado != 0) {

            txt_boni.text = "Bonificado: " + itemPedido.quantidadeBonificado!!.toString() + " " + itemPedido.unidade
        }

        // Example: a quantity of 3 at a preco_unitario_venda of 4.5 gives "Total: R$ 13.5" after
        // rounding.
        txt_total.text = "Total: R$ " + Financier.round2dUsingDecimalFormat(itemPedido.quantidade!!.toDouble() * itemPedido.preco_unitario_venda!!).toString()

        val requestOptions = RequestOptions()
                .centerCrop().override(140, 140)
                .placeholder(ColorDrawable(Color.WHITE))
                .error(R.drawable.image_placeholder)

        // A blank image column is replaced with a fixed address. Failed loads show the error
        // placeholder set in requestOptions.
        val from = if (cursor.getString(7) == "") "http://erro.erro" else cursor.getString(7)

        //Usado para autenticar na API do FTP
        val iocContainer = SBApplication.getIocContainer()
        val request = iocContainer["entityLoader"] as ExallaEntityLoader

        // Glide is tied to this fragment's lifecycle. The request carries headers from the entity
        // loader, which is looked up in the IoC container under "entityLoader".
        Glide.with(this)
                .load(GlideUrl(from,request.autenticarFtp() as Headers))
                .apply(requestOptions)
                .into(holder.mainImage)

        // Drops the 7-character prefix "De R$: " and the 8-character prefix "Por: R$ ", leaving
        // only the rounded prices.
        val preco_unit = txt_precoUn.text.toString().substring(7, txt_precoUn.text.toString().length)
        val precoPor = txt_precoPor.text.toString().substring(8, txt_precoPor.text.toString().length)

        // Example with both prices at 10.0 and no discount: both strings are "10.0", so the old
        // price is hidden and the label becomes "Preço:  R$ 10.0". A discount suffix makes the
        // strings differ and keeps both lines.
        if (preco_unit == precoPor) {

            txt_precoUn.visibility = View.GONE
            val replace = txt_precoPor.text.toString().replace("Por:", "Preço: ")
            txt_precoPor.text = replace
        }
    }
     /**
      * Back switches the parent tab host to tab index 3. The parent must be a BaseTabHostFragment,
      * or the cast throws.
      */
     override fun onBackPressed() {
        (this.parentFragment as BaseTabHostFragment).selectTab(3)
    }

    /**
     * Both branches show the same connection-failure alert. On dismiss, the host activity, which
     * must be a MainActivityMenu, goes to the clients menu.
     */
    override fun onLoadCollectionException(ex: Exception) {
        super.onLoadCollectionException(ex)

        if (ex is TimeoutException || ex is SocketTimeoutException || ex is UnknownHostException || ex is RuntimeException) {
            this.alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener {
                (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
            })
        } else {
            this.alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener {
                (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
            })
        }

    }

    /**
     * Returns the negation of the base result.
     */
    override fun afterOnbackPressed(): Boolean {
        return !super.afterOnbackPressed()
    }

    /**
     * Queries the collection again each time the tab is shown, so changes made elsewhere to the
     * cart appear.
     */
    override fun onVisible() {
        super.onVisible()
        reloadCollection()
    }

    /**
     * Exceptions from the cart are printed and swallowed. The calling handlers then go on with
     * their checks.
     */
    fun iniciarEdicaoItemPedido( itemPedido: ItemPedido) {
        try {
            carrinhoCompras!!.iniciarEdicaoItemPedido(itemPedido)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Unlike the start method, this one passes exceptions to the caller. The cancel button catches
     * them.
     */
    @Throws(Exception::class)
    fun finalizaEdicaoItem( itemPedido: ItemPedido) {
        carrinhoCompras!!.finalizarEdicaoItemPedido(itemPedido)
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    /**
     * The remainder test requires a non-zero multiple. For example, 12 with 6 gives true and 10
     * with 6 gives false.
     */
    internal fun isMultiple(valor: Int, multiplo: Int): Boolean {
        return valor % multiplo == 0
    }


    /**
     * Returns true only when the cart total is above the client's ceiling and situacao_cliente
     * equals "A". Any other situation never blocks.
     */
    internal fun clienteSemLimiteCreditoDisponivel(carrinhoCompras: CarrinhoCompras): Boolean {
        val limiteCreditoRealCliente: Double
        val cliente = Cliente_financeiro.get("codigo = ?", carrinhoCompras.pedido.cliente_codigo)

        // saldo + saldo * (pct * 100) / 100 equals saldo * (1 + pct). Example: a saldo of 1000
        // with a percentual of 0.1 gives 1100.
        limiteCreditoRealCliente = cliente.saldo_limite_credito!! + cliente.saldo_limite_credito!! * (cliente.percentual_tolerancia_saldo_credito!! * 100) / 100

        var total = 0.0
        // Sums quantity times sale price over every item of the order, including the quantity just
        // applied by the caller.
        for (p in carrinhoCompras.pedido.itensPedido) {
            total += p.quantidade!!.toDouble() * p.preco_unitario_venda!!
        }

        return total > limiteCreditoRealCliente && cliente.situacao_cliente == "A"
    }

    /**
     * Black tint together with enabled and clickable marks the button as usable.
     */
    private fun aplicarEstiloHabilitado(botao: ImageView) {
        botao.setClickable(true)
        botao.setEnabled(true)
        botao.setColorFilter(Color.BLACK)
    }

    /**
     * Grey tint, with clicks disabled. It is used when the quantity reaches zero or below.
     */
    private fun aplicarEstiloDesabilitado(botao: ImageView) {
        botao.setClickable(false)
        botao.setEnabled(false)
        botao.setColorFilter(Color.GRAY)
    }

    /**
     * Shows the credit limit, the remaining balance and the balance with tolerance. It reads the
     * first Cliente_financeiro record instead of looking it up by the order's client code.
     */
    internal fun dialogLimiteCredito() {

        val alterarLimiteDialog = Dialog(this.context!!)

        val alterarLimiteView = View.inflate(this.context, R.layout.dialog_limite_credito, null)

        val cliente_financeiro = Cliente_financeiro.getFirst()

        // Same tolerance formula as clienteSemLimiteCreditoDisponivel. For example, a saldo of 500
        // with 0.2 shows 600.
        val limiteCreditoReal = cliente_financeiro.saldo_limite_credito!! + cliente_financeiro.saldo_limite_credito!! * (cliente_financeiro.percentual_tolerancia_saldo_credito!! * 100) / 100

        val txt_stringLimiteCreditoIndisponivel = alterarLimiteView.findViewById(R.id.id_txt) as TextView
        txt_stringLimiteCreditoIndisponivel.text = getString(R.string.limite_credito_indisponivel)

        val txt_limiteCredito = alterarLimiteView.findViewById(R.id.id_limite_credito) as TextView
        txt_limiteCredito.text = "Lim. Cred.: " + Financier.round2d(cliente_financeiro.limite_credito!!).toString()

        val txt_saldoLimite = alterarLimiteView.findViewById(R.id.saldo_limite) as TextView
        txt_saldoLimite.text = "Saldo Lim.: " + Financier.round2d(cliente_financeiro.saldo_limite_credito!!).toString()

        val txt_saldoDisponivel = alterarLimiteView.findViewById(R.id.saldo_disponivel) as TextView
        txt_saldoDisponivel.text = "Saldo Disponivel: " + Financier.round2d(limiteCreditoReal).toString() + "\n\nEntre em contato com a nossa Central de Atendimento através do telefone (00) 5555.0100."

        // Cancelable by default, since no setCancelable call is made. It only informs and does not
        // change the item.
        alterarLimiteDialog.setContentView(alterarLimiteView)
        alterarLimiteDialog.show()
    }
}
