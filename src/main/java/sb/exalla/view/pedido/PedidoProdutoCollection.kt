/*
 * Shows the products of one subgroup, or of one campaign's product list, as tile cards where the
 * user raises, lowers or types the quantity of each product in the order held by carrinhoCompras.
 * Each tile's prices start from the price table adjusted by the order's payment condition, then
 * take either the product's maximum discount or the discount of a PrecoEscalonado tier, chosen
 * from the item's quantity or from the summed quantity of its agrupamento. Every quantity change
 * follows the same path: begin the edit through the cart, check the sales multiple, stock and
 * client credit, update the agrupamento totals, recompute the tile, save the item and the
 * AppContext flags, then finish the edit. In campaign mode a running remaining amount (units for
 * type "Q", money for "V") moves with each change and is reported in a short toast.
 * setCarrinhoCompras must run before onInit, and agrupamento is rebuilt from the order each time
 * the fragment becomes visible.
 */
package sb.exalla.view.pedido

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions
import com.ogaclejapan.smarttablayout.SmartTabLayout

import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseCollectionFragment
import sb.core.view.BaseFilteredFragment
import sb.core.view.OpcaoItem
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.business.pedido.support.Financier
import sb.exalla.business.pedido.support.Financier.round2d
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Cliente_financeiro
import sb.exalla.model.CondicaoPagamento
import sb.exalla.model.ItemPedido
import sb.exalla.model.PrecoEscalonado
import sb.exalla.model.Produto
import sb.exalla.model.SubGrupo
import sb.exalla.model.TabelaPreco
import sb.exalla.view.adapters.VisualizadorImagensAdapter
import sb.exalla.view.home.HomeTabHost
import sb.exalla.view.menu.MainActivityMenu

/**
 * Overrides BaseCollectionFragment hooks: onInit configures the entity loader, getSelect supplies
 * the row query, onReady adds options and filters, and onItemRendering binds each cursor row to a
 * tile and wires its buttons.
 */
class PedidoProdutoCollection : BaseCollectionFragment() {
    /**
     * Option handles returned by adicionarOpcao in onReady; aoSelecionarOpcao compares the chosen
     * option to them with ===, so they must stay the very instances that were registered.
     */
    private var notificacao: OpcaoItem? = null
    private var codicaoPagamento: OpcaoItem? = null
    /**
     * Total ordered quantity per agrupamento key, summed over all order items that share the key.
     * A grouped product's tier discount is picked from this total instead of from its own
     * quantity. Example: two items of group G with 6 and 12 units give G=18, so each is priced at
     * the tier that contains 18.
     */
    private var agrupamento: MutableMap<String, Int>? = null
    /**
     * Cart of the order being edited. It is dereferenced with !! from onInit onward, so
     * setCarrinhoCompras has to be called before the fragment initializes.
     */
    internal var carrinhoCompras: CarrinhoCompras? = null
    /**
     * Unit price written by the latest calcularTotalItemPedidoEscalonadoEAtualizarView or
     * focus-listener update. Every rendered tile overwrites it, so the value-type campaign math
     * reads it only right after recomputing the item being changed.
     */
    internal var valorItemUnitario: Double = 0.toDouble()
    /**
     * Prefix of the item total text; the rounded total is appended, giving for example "Total: R$:
     * 547.2".
     */
    private val TOTAL = "Total: R$: "
    private val codigoAtual = ""
    private var authHandler: ExallaAuthHandler? = null
    /**
     * Campaign product codes, each still wrapped in double quotes by onInit; every lookup strips
     * the quotes before querying Produto.
     */
    internal var listaProdutos: List<String>? = null
    private var subGrupo: SubGrupo? = null
    private var pedidoProdutoCollectionFragment: Fragment? = null
    /**
     * Campaign requirement: the initial amount and what is still missing. For type Q it counts
     * units, for type V money; with V the remaining amount can drop below zero once the cart
     * passes the target.
     */
    private var quantidadeEssencialInicial: Double = 0.toDouble()
    private var quantidadeEssencialAtual: Double = 0.toDouble()
    /**
     * Campaign type read from CampanhaAtivada; only "Q" and "V" change quantidadeEssencialAtual,
     * and messages show units for Q and R$ otherwise.
     */
    private var tipoCampanha: String = ""
    /**
     * A non-empty code turns on campaign tracking in the add, remove and focus handlers.
     */
    private var campanhaCodigo: String? = ""
    private var produtosCampanha: String? = ""
    /**
     * Fetched once when the fragment object is created; its controleTela flags are set and saved
     * on every quantity change and controleTela is read in onBackPressed.
     */
    internal var appContext: AppContext? = AppContext.getFirst()

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        // Items render as tiles from the card layout set below, so getItemTemplate can return an
        // empty string.
        setCollectionType(BaseCollectionFragment.CollectionType.TILES)
        setItemResLayout(R.layout.catalogo_item_card_3)
        // A fresh map on each init; onVisible fills it from the order items.
        agrupamento = HashMap()
        // Campaign mode is chosen by the presence of the produtosCampanha argument; without it the
        // subGrupoUID argument selects the subgroup.
        if (arguments?.getString("produtosCampanha") != null) {
            Log.d(log, "--- PRODUTOS DE CAMPANHA")
            this.produtosCampanha = arguments!!.getString("produtosCampanha")
            // Turns the semicolon list into quoted, comma-separated codes: A;B;C becomes
            // "A","B","C", which the split below turns into three entries, each still in quotes.
            this.produtosCampanha = this.produtosCampanha!!.replace(";", "\",\"")
            this.produtosCampanha = "\"" + this.produtosCampanha + "\""
            // In campaign mode the subgroup is the first SubGrupo listed, reloaded by its uid
            // before its codigo is read below.
            this.subGrupo = SubGrupo.list()[0]
            this.subGrupo = SubGrupo.get(this.subGrupo!!.uid)
            this.listaProdutos = ArrayList(this.produtosCampanha!!.split(","))
            // Shows the filter bar of a visible child fragment tagged PedidoProdutoCollection, if
            // such a child exists.
            pedidoProdutoCollectionFragment = childFragmentManager.findFragmentByTag("PedidoProdutoCollection")
            if (pedidoProdutoCollectionFragment != null && pedidoProdutoCollectionFragment!!.isVisible) {
                (pedidoProdutoCollectionFragment as BaseFilteredFragment).showFilterBar()
            }
            this.campanhaCodigo = arguments!!.getString("campanhaCodigo")
            Log.d(log, "--- campanhaCodigo " + this.campanhaCodigo)
            // Campaign counters are read only with a non-empty campanhaCodigo; the first
            // CampanhaAtivada with that codigoBon is used, and an empty result makes [0] throw.
            if (this.campanhaCodigo != null && this.campanhaCodigo != "") {
                val campanha = CampanhaAtivada.list("codigoBon = ?", arrayOf(campanhaCodigo!!))[0] as CampanhaAtivada
                Log.d(log, "--- getQuantEssencial " + campanha.quantEssencial)
                if (campanha.quantEssencial != null) {
                    this.quantidadeEssencialInicial = campanha.quantEssencial.toDouble()
                    // Remaining equals required minus already ordered: quantEssencial 10 and
                    // quantPedVend 3 leave 7.
                    this.quantidadeEssencialAtual = this.quantidadeEssencialInicial - campanha.quantPedVend.toDouble()

                    // Type and counters are set only when quantEssencial is present; otherwise
                    // tipoCampanha stays empty and no campaign arithmetic runs.
                    this.tipoCampanha = campanha.tipoCampanha

                    Log.d(log, "--- quantidade pedido " + campanha.quantPedVend)
                    Log.d(log, "--- quantidadeEssencialAtual " + this.quantidadeEssencialAtual)
                }
            }
        } else {
            // Outside campaign mode the subGrupoUID argument is required; arguments!! throws if
            // the fragment was created without arguments.
            this.subGrupo = SubGrupo.get(arguments!!.getString("subGrupoUID"))
        }
        Log.d(log, "--- subGrupo cód " + this.subGrupo!!.codigo)

        // Loader parameters carry the subgroup code and the list of quoted campaign codes as its
        // toString, which is the text "null" outside campaign mode.
        setEntityLoaderParams(Produto::class.java, "SubGrupo.codigo=" + this.subGrupo!!.codigo, "produtosCampanha=" + this.listaProdutos.toString())

        // Binds the order's payment condition code under the key carrinho_compras; this is the
        // first read of carrinhoCompras, so it must already be set.
        bindManager.put("carrinho_compras", this.carrinhoCompras!!.pedido.condicaoPagamento_codigo)
    }

    override fun onBackPressed() {
        Log.d(log, "--- BACK PRESSED ")
        // The back stack is popped first; the campaign closure then runs in the background only
        // when AppContext.controleTela was set by a quantity change.
        fragmentManager!!.popBackStack()
        if (arguments?.getString("produtosCampanha") != null) {
            val isControleProdutosCampanha = appContext!!.controleTela
            // controleTela must not be null here, since it is unwrapped with !!.
            if (isControleProdutosCampanha!!) {
                runAsync(PedidoProdutoCollectionOnBackPressedClosure(this))
            }
        }
    }


    override fun onResume() {
        super.onResume()

        // The title is set on every resume so that it returns after another screen changed it.
        activity!!.setTitle("Produtos")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible to the user the list reloads, so quantities changed
        // on other screens show up.
        if (isVisibleToUser) {
            reloadLocal()
        }
    }

    override fun onVisible() {
        super.onVisible()
        // Rebuilds agrupamento from scratch; clearing first keeps totals from being counted twice
        // across visits. Items with an empty agrupamento are skipped.
        this.agrupamento!!.clear()
        val pedido = carrinhoCompras!!.pedido
        for (item in pedido.itensPedido) {
            if (item.agrupamento != "") {
                if (!this.agrupamento!!.containsKey(item.agrupamento)) {
                    this.agrupamento!![item.agrupamento!!] = item.quantidade
                } else {
                    // Adds to the running total: with G already at 6, an item of 12 makes it 18.
                    this.agrupamento!![item.agrupamento!!] = this.agrupamento!![item.agrupamento]!! + item.quantidade!!
                }
            }
        }
    }


    override fun getSelect(): String {
        // Column positions are relied on in onItemRendering: 0 uid, 1 codigo, 2 codigo_barras, 3
        // descricao, 10 estoque, 14 quantidadeBonificado. The LEFT JOIN keeps products with no
        // item in this order, whose item columns come back null.
        return "SELECT P.uid as uid, P.codigo, P.codigo_barras, P.descricao, P.id, P.ocorrencia, P.SubGrupo_codigo, P.unidade, P.agrupamento, P.urlImagem, P.estoque, I.Codigo, I.preco_unitario_caixa, I.preco_unitario_venda, I.quantidadeBonificado, I.valorBonificado " +
                "FROM produto AS P " +
                "LEFT JOIN ItemPedido AS I ON P.codigo = I.codigo " +
                "AND I.pedido_codigo = '" + carrinhoCompras!!.pedido.codigo + "'"
    }

    override fun onReady() {
        val ic_notificacoes: Int

        // Picks the notification icon by count: 0, 1 and 2 each have their own drawable, and any
        // other count uses ic_notificacoes_3.
        when (carrinhoCompras!!.pedido.quantNotificacao) {
            0 -> {
                Log.d(log, "--- zero ")
                ic_notificacoes = R.drawable.ic_notificacoes
            }
            1 -> {
                Log.d(log, "--- um ")
                ic_notificacoes = R.drawable.ic_notificacoes_1
            }
            2 -> {
                Log.d(log, "--- dois ")
                ic_notificacoes = R.drawable.ic_notificacoes_2
            }
            else -> ic_notificacoes = R.drawable.ic_notificacoes_3
        }

        // Kept in fields so aoSelecionarOpcao can recognize which option was chosen.
        notificacao = adicionarOpcao("Notificação", ic_notificacoes)
        codicaoPagamento = adicionarOpcao("Produto: Alterar Condição pagamento", R.drawable.ic_condicao_pagamento_white)

        // All four filters restrict to the current subgroup and add the non-empty description
        // clause; only Buscar passes 1 as its second argument and a %0 placeholder, the others use
        // the fixed filtro values 1, 2 and 3.
        adicionarFiltro("Buscar", 1, " AND P.descricao <> ''", arrayOf<Class<*>>(Produto::class.java), "Produto.descricao = %0", "SubGrupo.codigo= " + this.subGrupo!!.codigo)
        adicionarFiltro("Destaque", 0, " AND P.descricao <> ''", arrayOf<Class<*>>(Produto::class.java), "filtro = 1", "SubGrupo.codigo= " + this.subGrupo!!.codigo)
        adicionarFiltro("Promoção", 0, " AND P.descricao <> ''", arrayOf<Class<*>>(Produto::class.java), "filtro = 2", "SubGrupo.codigo= " + this.subGrupo!!.codigo)
        adicionarFiltro("Com Estoque", 0, " AND P.descricao <> ''", arrayOf<Class<*>>(Produto::class.java), "filtro = 3", "SubGrupo.codigo= " + this.subGrupo!!.codigo)
    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {

        // The tile is reset first, meaning title color, bonus text, badges and quantity controls,
        // so nothing set by an earlier row bound to this holder stays on screen.
        holder.itemView.findViewById<View>(R.id.titulo).setBackgroundColor(resources.getColor(android.R.color.white))
        holder.itemView.findViewById<TextView>(R.id.txt_carrinho_boni).text = ""
        val escalonado = holder.itemView.findViewById<ImageView>(R.id.badge_escalonado)
        val promo = holder.itemView.findViewById<ImageView>(R.id.badge_promo)
        (escalonado as View).visibility = View.GONE
        (promo as View).visibility = View.GONE
        holder.itemView.findViewById<View>(R.id.layout_controlador_quantidade_item_pedido).visibility = View.VISIBLE
        holder.itemView.findViewById<View>(R.id.texto_estoque).visibility = View.GONE
        // Cursor indexes follow getSelect: 3 is descricao, 1 codigo, 2 codigo_barras.
        holder.itemView.findViewById<TextView>(R.id.titulo).text = cursor.getString(3)
        holder.itemView.findViewById<TextView>(R.id.codigo).text = "Cód: " + cursor.getString(1) + " EAN: " + cursor.getString(2)
        val bonificadoImage = (holder.itemView.findViewById<ImageView>(R.id.imageViewBonificacao) as View)
        bonificadoImage!!.visibility = View.GONE
        // Column 14 is the item's quantidadeBonificado; null, when the product has no item, or
        // zero keeps the bonus text and icon hidden.
        if (cursor.getString(14) != null && cursor.getInt(14) > 0) {
            holder.itemView.findViewById<TextView>(R.id.txt_carrinho_boni).text = "Bonificado: " + cursor.getString(14).toString()
            bonificadoImage.visibility = View.VISIBLE
        }

        // The full Produto is loaded by the uid in column 0 for fields the query lacks, such as
        // multiplo_venda, quantidade_limite, avisame, previsaoEstoque and the image URLs.
        val cursorProduto = Produto.get(cursor.getString(0))

        // A product that cannot be found asks for a reload of the list.
        if (cursorProduto == null) {
            reloadLocal()
        }
        var cursorProduto2 = cursorProduto
        val descrUni = holder.itemView.findViewById<TextView>(R.id.quantidade_predefinida)
        // A failure while building the unit text is logged and leaves whatever text the view
        // already had.
        try {
            descrUni.text = cursorProduto2!!.descricao_uni + "  Mult: " + cursorProduto2.multiplo_venda
        } catch (e: Exception) {
            Log.e("erro", "Me tira daqui")
            e.printStackTrace()
        }

        val precoBase = holder.itemView.findViewById<TextView>(R.id.preco_base)
        val valorDesconto = holder.itemView.findViewById<TextView>(R.id.valor_Desconto)
        val precoTotalItem = holder.itemView.findViewById<TextView>(R.id.preco_total_item)
        precoBase.visibility = View.VISIBLE
        // The "De" price is the table price adjusted by the payment condition only: 50.00 with -4%
        // gives 48.0.
        precoBase.text = "De: R$ " + atualizarPrecosDeTabelaSem(carrinhoCompras!!, cursorProduto2!!)

        Log.d(log, "--- ON ITEM RENDERING")
        Log.d(log, "--- código " + cursorProduto2.codigo)
        Log.d(log, "--- agrupamento " + cursorProduto2.agrupamento)

        // Products without agrupamento show the table price with desconto_maximo; grouped products
        // go through the tier calculation with a zero-quantity item, so their tier is picked from
        // the group total in agrupamento.
        if (cursorProduto2.agrupamento == "") {
            valorDesconto.text = "Por: R$ " + atualizarPrecosDeTabela(carrinhoCompras!!, cursorProduto2)
        } else {
            // This ItemPedido exists only for the calculation below and is not saved here.
            val itemPedido = ItemPedido()
            itemPedido.agrupamento = cursorProduto2.agrupamento
            itemPedido.quantidade = 0
            itemPedido.codigo = cursorProduto2.codigo
            Log.d(log, "--- PRODUTO COM AGRUPAMENTO ")
            calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido, precoTotalItem, valorDesconto)
        }
        // The total shows 0.00 until an existing order item recomputes it further down.
        precoTotalItem.text = TOTAL + "0.00"

        val addQuantidadeButton = holder.itemView.findViewById<ImageView>(R.id.botao_adicionar_quantidade_item_pedido)
        val removeItemPedidoView = holder.itemView.findViewById<ImageView>(R.id.botao_remover_quantidade_item_pedido)
        val quantidadeItemPedido = holder.itemView.findViewById<EditText>(R.id.quantidade_caixa_pedida)
        val btnAvise = holder.itemView.findViewById<Button>(R.id.btnAviseme)

        quantidadeItemPedido.setText("0")


        // Pressing Done hides the keyboard and clears focus, which fires the focus listener
        // installed below and so applies the typed quantity.
        quantidadeItemPedido.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(log, "--- EDIT DONE ")
                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(quantidadeItemPedido.windowToken, 0)
                    quantidadeItemPedido.clearFocus()
                    handled = true
                }
                return handled
            }
        })

        /**
         * Cria views de exibição de estoque e das opções de pedidos, caso o produto possua estoque disponível.
         */
        if (cursor.getString(10).equals("0")) {
            // Column 10 is estoque, compared as text; "0" means out of stock, which hides the
            // quantity controls.
            holder.itemView.findViewById<View>(R.id.layout_controlador_quantidade_item_pedido).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.texto_estoque).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.texto_estoque).text = cursorProduto2.previsaoEstoque
        }

        // Same check again: out-of-stock tiles hide the stock text just shown, show the notify
        // button labeled from avisame, and hide the item total.
        if (cursor.getString(10).equals("0")) {
            holder.itemView.findViewById<View>(R.id.texto_estoque).visibility = View.GONE
            btnAvise.visibility = View.VISIBLE
            if (!cursorProduto2.avisame) {
                btnAvise.text = "Avise-me ao chegar"
            } else btnAvise.text = "Não avisar"

            precoTotalItem.visibility = View.GONE

        } else {
            // In stock: no notify button, and the total is visible.
            btnAvise.visibility = View.GONE
            precoTotalItem.visibility = View.VISIBLE

        }


        val productImage = holder.mainImage
        // An empty urlImagem is swapped for a fixed URL string before building the GlideUrl, with
        // headers from the entity loader's autenticarFtp; the image is cropped to 140x140, white
        // while loading and image_placeholder on error.
        Glide.with(this)
                .load(GlideUrl(if (cursorProduto2.urlImagem == "") "http://erro.erro" else cursorProduto2.urlImagem, (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp() as Headers))
                .apply(RequestOptions()
                        .centerCrop()
                        .override(140, 140)
                        .placeholder(ColorDrawable(Color.WHITE)).error(R.drawable.image_placeholder))
                .into(holder.mainImage)

        // Tapping the image opens the gallery dialog for this product.
        productImage.setOnClickListener { chamarVizualizadorProduto(cursorProduto2) }

        // Reads this product's item in the current order from storage; refresh reloads its fields
        // before its quantity and totals are shown.
        val itemPedido = ItemPedido.get("Pedido_codigo=? and codigo=?", carrinhoCompras!!.pedido.codigo, cursorProduto2.codigo)
        if (itemPedido != null) {
            itemPedido.refresh()
            quantidadeItemPedido.setText(itemPedido.quantidade!!.toString())
            calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido, precoTotalItem, valorDesconto)
        } else {
            precoTotalItem.text = TOTAL + "0.00"
            quantidadeItemPedido.setText("0")
        }

        // Remove is disabled at zero, so the remove handler, which unwraps an existing item with
        // !!, is not reached for a product that is not in the order.
        if (quantidadeItemPedido.text.toString() == "0") {
            aplicarEstiloDesabilitado(removeItemPedidoView)
        } else {
            aplicarEstiloHabilitado(removeItemPedidoView)
        }
        // Installs the focus listener that validates a typed quantity when the field loses focus;
        // multiplo_venda is passed as an Int.
        quantidadeItemPedido.onFocusChangeListener =
                verificaSeValorDigitadoEhValidoESalvaItem(
                        cursorProduto2.multiplo_venda.toInt(),
                        quantidadeItemPedido,
                        cursorProduto2,
                        precoTotalItem, valorDesconto, removeItemPedidoView)

        // Tiers are looked up by produto_id equal to the product code from column 1; any tier
        // turns on the badge, tints the title and makes it open the tier dialog.
        val listaEscalonado = PrecoEscalonado.list("produto_id = ?", arrayOf(cursor.getString(1))) as List<PrecoEscalonado>
        if (listaEscalonado.size > 0) {
            escalonado.visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.titulo).setBackgroundColor(resources.getColor(R.color.textColorSecondary))
            holder.itemView.findViewById<View>(R.id.titulo).setOnClickListener { exibirPrecoEscalonadoProduto(cursorProduto2) }
        }

        // An ativador_campanha of "S" shows the promotion badge.
        if (cursorProduto2.ativador_campanha == "S") {
            promo!!.visibility = View.VISIBLE

        }

        // Copies captured by the click handlers below.
        val finalCursorProduto = cursorProduto2
        val finalValorDesconto = valorDesconto
        val finalPrecoTotalItem = precoTotalItem
        val finalQuantidadeItemPedido = quantidadeItemPedido
        val finalAddQuantidadeButton = addQuantidadeButton
        addQuantidadeButton.setOnClickListener {
            var variacao_essencial = false
            // No quantity can change while the order still has the "PADRAO" payment condition; the
            // user is told to pick a valid one.
            if (carrinhoCompras!!.pedido.condicaoPagamento_codigo == "PADRAO") {
                alert("Selecione uma condição de pagamento válida!")
            } else {
                // Creates the order item on the first add; in both cases the cart is told an edit
                // begins before the quantity changes.
                var itemPedidoAux = getItemPedidoCarrinho(finalCursorProduto)
                if (itemPedidoAux == null) {
                    itemPedidoAux = adicionarItemCarrinho(finalCursorProduto)
                    iniciarEdicaoItemPedido(itemPedidoAux)
                } else {
                    iniciarEdicaoItemPedido(itemPedidoAux)
                }
                // The starting quantity comes from the text field, falling back to the stored item
                // when the field is empty.
                var quantidadeAtual: Int? = 0
                if (finalQuantidadeItemPedido.text.toString().isNotEmpty()) {
                    quantidadeAtual = Integer.parseInt(finalQuantidadeItemPedido.text.toString())
                } else if (itemPedidoAux != null) {
                    quantidadeAtual = itemPedidoAux!!.quantidade
                }
                // One press adds one sales multiple: 6 with multiplo_venda 6 gives 12.
                val quantidadeAux = quantidadeAtual!! + finalCursorProduto.multiplo_venda.toInt()
                // Above quantidade_limite the field is restored, an alert is shown and nothing
                // else runs; quantidade_limite must be non-null.
                if (quantidadeAux > finalCursorProduto.quantidade_limite!!) {

                    finalQuantidadeItemPedido.setText(quantidadeAtual!!.toString())
                    alert(R.string.alert_limite_excedido)
                    return@setOnClickListener

                } else if (isMultiple(quantidadeAtual!!, finalCursorProduto.multiplo_venda.toInt())) {
                    val quantidade = quantidadeAux.toString()

                    // Within stock the new quantity is set, then the credit check runs with it in
                    // place; on failure the old quantity is restored, an item that was at 0 is
                    // removed, and the credit dialog is shown.
                    if (quantidadeAux <= finalCursorProduto.estoque.toInt()) {
                        finalQuantidadeItemPedido.setText(quantidade)
                        itemPedidoAux!!.quantidade = quantidadeAux

                        if (clienteSemLimiteCreditoDisponivel(carrinhoCompras!!)) {
                            itemPedidoAux!!.quantidade = quantidadeAtual
                            finalQuantidadeItemPedido.setText(quantidadeAtual!!.toString())
                            if (quantidadeAtual == 0) {
                                removerItemCarrinho(itemPedidoAux!!)
                            }
                            dialogLimiteCredito()
                            return@setOnClickListener

                        } else variacao_essencial = true
                    } else {
                        // Over stock the field shows the stock; an item that started at 0 is
                        // removed and the handler stops, otherwise the item is capped at the
                        // stock.
                        finalQuantidadeItemPedido.setText(finalCursorProduto.estoque)
                        alert("Estoque Insuficiente")
                        if (quantidadeAtual == 0) {
                            removerItemCarrinho(itemPedidoAux!!)
                            return@setOnClickListener
                        } else itemPedidoAux!!.quantidade = finalCursorProduto.estoque.toInt()
                    }
                } else {
                    alert("Só é possível inserir quantidade múltipla de " + finalCursorProduto.multiplo_venda + " para este produto!")
                    finalQuantidadeItemPedido.setText("0")
                }

                // The remove button follows the item's quantity: disabled at zero or below,
                // enabled above.
                if (itemPedidoAux!!.quantidade!! <= 0) {
                    aplicarEstiloDesabilitado(removeItemPedidoView)
                } else {
                    aplicarEstiloHabilitado(removeItemPedidoView)
                }

                // Adds the change, new minus starting quantity, to the group total before pricing,
                // so the tier reflects this press.
                adcionarQuantidadeAgrupamento(itemPedidoAux, quantidadeAtual)

                // Recomputes the tile and sets valorItemUnitario, which the V campaign arithmetic
                // below reads.
                calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoAux!!, finalPrecoTotalItem, finalValorDesconto)
                // Save errors are only printed; the campaign update and reload still run.
                try {
                    itemPedidoAux!!.alterado = true
                    itemPedidoAux!!.save()
                    // controleTela and controleTelaOportunidade mark that quantities changed;
                    // onBackPressed reads controleTela.
                    appContext!!.controleTela = true
                    appContext!!.controleTelaOportunidade = true
                    appContext!!.save(false)
                    carrinhoCompras!!.finalizarEdicaoItemPedido(itemPedidoAux!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // Campaign arithmetic only runs in campaign mode and only after a counted
                // increase.
                if (this.campanhaCodigo != null && this.campanhaCodigo != "") {
                    if (variacao_essencial) {
                        Log.d(log, "--- ADICIONA QUANTIDADE")
                        // Q campaigns subtract one multiple per press; V campaigns subtract the
                        // new unit price, rounded to two decimals: remaining 100.00 and unit 43.2
                        // give 56.8.
                        if (this.tipoCampanha == "Q")
                            this.quantidadeEssencialAtual = this.quantidadeEssencialAtual - cursorProduto2.multiplo_venda.toInt().toDouble()
                        else if (this.tipoCampanha == "V") {
                            this.quantidadeEssencialAtual = this.quantidadeEssencialAtual - this.valorItemUnitario
                            this.quantidadeEssencialAtual = Financier.round2d(this.quantidadeEssencialAtual)
                        }


                        var msg = ""
                        // A V campaign past its target is reported as reached when the overshoot
                        // is below the unit price of a campaign product found in the cart:
                        // remaining -10 with a product at 43.2 gives 10 < 43.2. valorCarrinho
                        // keeps the last price found when a product is not in the cart.
                        if (this.tipoCampanha == "V" && this.quantidadeEssencialAtual < 0) {
                            Log.d(log, "--- campanha V e valor atual < 0")

                            val valorAddPedido = -1 * this.quantidadeEssencialAtual
                            var valorCarrinho = 0.0

                            for (codigoProduto in listaProdutos!!) {
                                val produto = Produto.get("codigo = ?", codigoProduto.replace("\"", ""))

                                val itemPedido = getItemPedidoCarrinho(produto)
                                if (itemPedido != null) {
                                    valorCarrinho = valorAtualizadoItemPedido(itemPedido)!!
                                }

                                if (valorAddPedido < valorCarrinho) {
                                    msg = "Oferta atingida!"
                                    break
                                }
                            }
                        } else
                            if (this.quantidadeEssencialAtual == 0.0) {
                                msg = "Oferta atingida!"
                            } else if (this.quantidadeEssencialAtual > 0) {

                                if (this.tipoCampanha == "Q") {
                                    if (quantidadeEssencialAtual == 1.0) {
                                        // %.0f prints units without decimals: 1.0 gives "Falta 1
                                        // UN".
                                        msg = "Falta " + String.format("%.0f", this.quantidadeEssencialAtual) + " UN para atingir a oferta."
                                    } else {
                                        msg = "Faltam " + String.format("%.0f", this.quantidadeEssencialAtual) + " UN para atingir a oferta."
                                    }

                                } else {
                                    if (quantidadeEssencialAtual == 1.0) {
                                        msg = "Falta R$ " + this.quantidadeEssencialAtual + " para atingir a oferta."
                                    } else {
                                        msg = "Faltam R$ " + this.quantidadeEssencialAtual + " para atingir a oferta."
                                    }
                                }
                            }

                        if (msg != "") {
                            val toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT)
                            toast.show()
                            // The toast is cancelled after 1000 ms so it is shorter than a normal
                            // LENGTH_SHORT toast.
                            Handler().postDelayed({ toast.cancel() }, 1000)
                        }
                    }
                }
                Log.d(log, "--- FIM ADD ANTES RELOAD")
                // Reload re-renders the tiles, so totals and group-tier prices of other products
                // in the same agrupamento refresh.
                reloadLocal()
                Log.d(log, "--- FIM ADD DEPOIS RELOAD")
            }
        }

        val finalRemoveItemPedidoView = removeItemPedidoView
        removeItemPedidoView.setOnClickListener {
            // The same payment-condition guard as the add button.
            if (carrinhoCompras!!.pedido.condicaoPagamento_codigo == "PADRAO") {
                alert("Selecione uma condição de pagamento válida!")
            } else {

                val itemPedidoAux = getItemPedidoCarrinho(finalCursorProduto)
                // Quantity from the field, else from the stored item; the item must exist, since
                // itemPedidoAux is unwrapped with !! below.
                var quantidadeAtual: Int? = 0
                if (finalQuantidadeItemPedido.text.toString().isNotEmpty()) {
                    quantidadeAtual = Integer.parseInt(finalQuantidadeItemPedido.text.toString())
                } else if (itemPedidoAux != null) {
                    quantidadeAtual = itemPedidoAux.quantidade
                }

                // One press removes one multiple: 12 with multiple 6 leaves 6; the check below
                // handles zero and below.
                val quantidadeAux = quantidadeAtual!! - finalCursorProduto.multiplo_venda.toInt()
                val quantidade = quantidadeAux.toString()
                finalQuantidadeItemPedido.setText(quantidade)
                iniciarEdicaoItemPedido(itemPedidoAux)
                itemPedidoAux!!.quantidade = quantidadeAux

                // At zero or below the button is disabled and the item is zeroed and saved through
                // removerItemCarrinho, not deleted.
                if (itemPedidoAux!!.quantidade!! <= 0) {
                    aplicarEstiloDesabilitado(finalRemoveItemPedidoView)
                    removerItemCarrinho(itemPedidoAux!!)
                } else {
                    aplicarEstiloHabilitado(finalRemoveItemPedidoView)
                }

                // Subtracts starting minus new from the group total before pricing.
                removerQuantidadeAgrupamento(itemPedidoAux, quantidadeAtual)

                calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoAux, finalPrecoTotalItem, finalValorDesconto)
                try {
                    itemPedidoAux!!.alterado = true
                    itemPedidoAux!!.save()
                    appContext!!.controleTela = true
                    appContext!!.controleTelaOportunidade = true
                    appContext!!.save(false)
                    // The cart is told the edit ended only after the item and flags were saved.
                    carrinhoCompras!!.finalizarEdicaoItemPedido(itemPedidoAux)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Q adds one multiple back to the remaining amount; V adds the unit price just
                // recomputed, rounded to two decimals.
                if (this.campanhaCodigo != null && this.campanhaCodigo != "") {
                    Log.d(log, "--- DIMINUI QUANTIDADE")
                    if (this.tipoCampanha == "Q")
                        this.quantidadeEssencialAtual = this.quantidadeEssencialAtual + cursorProduto2.multiplo_venda.toInt().toDouble()
                    else if (this.tipoCampanha == "V") {
                        this.quantidadeEssencialAtual = this.quantidadeEssencialAtual + this.valorItemUnitario
                        this.quantidadeEssencialAtual = Financier.round2d(this.quantidadeEssencialAtual)
                    }

                    var msg = ""
                    // Removing only reports a shortfall; it never reports the offer as reached.
                    if (this.quantidadeEssencialAtual > 0) {
                        if (this.tipoCampanha == "Q") {
                            if (quantidadeEssencialAtual == 1.0) {
                                msg = "Falta " + String.format("%.0f", this.quantidadeEssencialAtual) + " UN para atingir a oferta."
                            } else {
                                msg = "Faltam " + String.format("%.0f", this.quantidadeEssencialAtual) + " UN para atingir a oferta."
                            }

                        } else {
                            if (quantidadeEssencialAtual == 1.0) {
                                msg = "Falta R$ " + this.quantidadeEssencialAtual + " para atingir a oferta."
                            } else {
                                msg = "Faltam R$ " + this.quantidadeEssencialAtual + " para atingir a oferta."
                            }
                        }
                    }

                    if (msg != "") {
                        val toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT)
                        toast.show()
                        Handler().postDelayed({ toast.cancel() }, 1000)
                    }
                }
                // Reload so that grouped products sharing this agrupamento show their new tier.
                reloadLocal()
            }

        }

        val finalBtnAvise = btnAvise
        btnAvise.setOnClickListener{
            // The question depends on avisame; only "Sim" runs AvisemeClickListener, and "Não"
            // just closes the dialog.
            var textoAviseme = "Você deseja ser avisado(a) por e-mail/SMS quando o produto chegar?"
            if(finalCursorProduto.avisame) {
                textoAviseme = "Você deseja não ser avisado(a) por e-mail/SMS quando o produto chegar?"
            }
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(textoAviseme)
            builder.setPositiveButton("Sim"){dialog, which ->
                AvisemeClickListener(this, finalCursorProduto, finalBtnAvise).onClick(finalBtnAvise)
            }
            builder.setNegativeButton("Não"){dialog,which ->

            }
            builder.show()
        }
        // Compares the "De" and "Por" numbers by cutting off their prefixes: "De: R$ " is 7
        // characters and "Por: R$ " is 8. Equal numbers hide the "De" price and relabel "Por" as
        // "Preço"; a "(x%)" suffix makes them differ.
        val precoTotal = precoBase.text.toString()
        val total = precoBase.text.toString().length
        val valorBase = precoTotal.substring(7, total)
        val precoVenda = valorDesconto.text.toString()
        val total2 = valorDesconto.text.toString().length
        val valorPorDesconto = precoVenda.substring(8, total2)
        if (valorBase == valorPorDesconto) {
            precoBase.setVisibility(View.GONE)
            valorDesconto.text = valorDesconto.text.toString().replace("Por:", "Preço: ")
        }

        // Out of stock replaces the price line with previsaoEstoque in red; otherwise a fixed
        // color is set, because a reused view may still be red.
        if (cursor.getString(10).equals("0")) {
            valorDesconto.text = cursorProduto2.previsaoEstoque
            valorDesconto.setTextColor(Color.RED)
        } else valorDesconto.setTextColor(Color.parseColor("#1b5e20"))
    }

    /**
     * Applies an increase to the group total of the item's agrupamento: a new key takes the item's
     * whole quantity, an existing key gets new minus old. Example: G=18 and the item going from 6
     * to 12 gives 24. Items with an empty agrupamento are ignored.
     */
    private fun adcionarQuantidadeAgrupamento(itemPedido: ItemPedido?, quantidadeAntiga: Int?) {
        if (this.agrupamento == null) {
            this.agrupamento = HashMap()
        }

        if (itemPedido!!.agrupamento != "") {
            if (!this.agrupamento!!.containsKey(itemPedido.agrupamento)) {
                this.agrupamento!![itemPedido.agrupamento!!] = itemPedido.quantidade
            } else {
                // quantidadeAntiga must be non-null here, since it is unwrapped with !!.
                this.agrupamento!![itemPedido.agrupamento!!] = this.agrupamento!![itemPedido.agrupamento]!! + (itemPedido.quantidade!! - quantidadeAntiga!!)
            }
        }
    }

    /**
     * Applies a decrease: subtracts old minus new from the group total and drops the key at zero
     * or below, so an empty group no longer counts for tiers. Example: G=24 and the item going
     * from 12 to 6 leaves 18. Keys not in the map, or already negative, stay as they are.
     */
    private fun removerQuantidadeAgrupamento(itemPedido: ItemPedido, quantidadeAntiga: Int?) {
        if (itemPedido.agrupamento != "") {
            if (this.agrupamento!!.containsKey(itemPedido.agrupamento)) {
                if (this.agrupamento!![itemPedido.agrupamento]!! >= 0) {
                    this.agrupamento!![itemPedido.agrupamento!!] = this.agrupamento!![itemPedido.agrupamento!!]!! - (quantidadeAntiga!! - itemPedido.quantidade!!)
                    if (this.agrupamento!![itemPedido.agrupamento]!! <= 0) {
                        this.agrupamento!!.remove(itemPedido.agrupamento)
                    }
                }
            }
        }
    }

    /**
     * Enabled look for the remove button: clickable, enabled and tinted black.
     */
    private fun aplicarEstiloHabilitado(imageView: ImageView) {
        imageView.isClickable = true
        imageView.isEnabled = true
        imageView.setColorFilter(Color.BLACK)
    }

    /**
     * Disabled look for the remove button: not clickable, not enabled and tinted gray.
     */
    private fun aplicarEstiloDesabilitado(imageView: ImageView) {
        imageView.isClickable = false
        imageView.isEnabled = false
        imageView.setColorFilter(Color.GRAY)
    }

    /**
     * Sets the unit price, the total and the "Por" text of one item. The start is the table price
     * adjusted by the payment condition. With tiers and a group total, that total picks the rule;
     * with tiers and no group, the item's own quantity does; with no tiers, desconto_maximo
     * applies. In the tier cases a value up to the first tier's quantidade_faixa_final gets
     * desconto_maximo, and a larger one gets the percentual_desconto of each tier whose range
     * contains it.
     */
    private fun calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido: ItemPedido, precoTotalItem: TextView, valorDesconto: TextView) {
        val listaEscalonado = PrecoEscalonado.list("produto_id = ?", arrayOf(itemPedido.codigo)) as List<PrecoEscalonado>
        val produto = Produto.get("codigo = ? ", itemPedido.codigo)
        var precoItemUnitario = round2d(atualizarPreco(carrinhoCompras!!, produto))
        var porcentagemEscalonador = ""
        Log.d(log, "--- CALCULAR TOTAL ITEM PEDIDO ESCALONADO E ATUALIZAR VIEW")
        Log.d(log, "--- it cod " + itemPedido.produto_codigo)
        Log.d(log, "--- prod cod " + produto.codigo)
        Log.d(log, "--- prod agrupamento " + produto.agrupamento)
        Log.d(log, "--- agrupamento size " + this.agrupamento!!.size)
        Log.d(log, "--- agrupamento values " + this.agrupamento!!.values)
        Log.d(log, "--- agrupamento toString " + this.agrupamento!!.toString())
        Log.d(log, "--- agrupamento containsKey " + this.agrupamento!!.containsKey(produto.agrupamento))
        Log.d(log, "--- lista escalonado " + listaEscalonado.size)
        // Example: price 48.00, first tier ending at 11, second tier from 12 to 23 at 5%, group
        // total 18, so 48 × 0.95 = 45.6.
        if (listaEscalonado.size != 0 && agrupamento!!.containsKey(produto.agrupamento)) {
            if (agrupamento!![produto.agrupamento]!! <= Integer.valueOf(listaEscalonado[0].quantidade_faixa_final)) {
                if (produto.desconto_maximo!!.toDouble() != 0.0) {
                    precoItemUnitario -= precoItemUnitario * produto.desconto_maximo!!.toDouble() / 100
                    porcentagemEscalonador = "(" + produto.desconto_maximo + "%)"
                }
            } else {
                // Each matching tier is applied in turn, so overlapping ranges compound; the label
                // shows the last one applied.
                for (preco in listaEscalonado) {
                    if (this.agrupamento!![produto.agrupamento]!! >= Integer.valueOf(preco.quantidade_faixa_inicial) && this.agrupamento!![produto.agrupamento]!! <= Integer.valueOf(preco.quantidade_faixa_final)) {
                        precoItemUnitario -= precoItemUnitario * preco.percentual_desconto!!.toDouble() / 100
                        porcentagemEscalonador = "(" + preco.percentual_desconto + "%)"
                    }
                }
            }
        } else if (listaEscalonado.size != 0 && itemPedido.quantidade!! <= Integer.valueOf(listaEscalonado[0].quantidade_faixa_final)) {
            if (produto.desconto_maximo!!.toDouble() != 0.0) {
                precoItemUnitario -= precoItemUnitario * produto.desconto_maximo!!.toDouble() / 100
                porcentagemEscalonador = "(" + produto.desconto_maximo + "%)"
            }
        } else if (listaEscalonado.size != 0) {
            for (preco in listaEscalonado) {
                if (itemPedido.quantidade!! >= Integer.valueOf(preco.quantidade_faixa_inicial) && itemPedido.quantidade!! <= Integer.valueOf(preco.quantidade_faixa_final)) {
                    precoItemUnitario -= precoItemUnitario * preco.percentual_desconto!!.toDouble() / 100
                    porcentagemEscalonador = "(" + preco.percentual_desconto + "%)"
                }
            }
        } else {
            // Only this branch rounds the discounted unit price here; the other branches are
            // rounded when displayed.
            if (produto.desconto_maximo!!.toDouble() != 0.0) {
                precoItemUnitario -= precoItemUnitario * produto.desconto_maximo!!.toDouble() / 100
                precoItemUnitario = round2d(precoItemUnitario)
                porcentagemEscalonador = "(" + produto.desconto_maximo + "%)"
            }
        }

        Log.d(log, "--- preço item unitário $precoItemUnitario")
        // Shared field that later campaign code reads as the current unit price.
        valorItemUnitario = precoItemUnitario

        // Total equals quantity × unit price: 12 × 45.6 gives 547.2.
        val precoItemPedido = itemPedido.quantidade!!.toDouble() * precoItemUnitario
        precoTotalItem.text = TOTAL + round2d(precoItemPedido).toString()

        Log.d(log, "--- preço item total $precoItemPedido")
        Log.d(log, "--- porcent $porcentagemEscalonador")
        Log.d(log, "--- quantidade " + itemPedido.quantidade!!)

        try {

            // With a quantity above zero the "Por" value is total divided by quantity; at zero it
            // is the unit price. Any exception falls back to the plain table price text.
            var temp = "Por: R$ " + round2d(this.valorItemUnitario).toString()
            if (itemPedido.quantidade!! > 0) {
                temp = "Por: R$ " + round2d(precoItemPedido / itemPedido.quantidade!!).toString()
            }
            Log.d(log, "--- temp $temp")
            valorDesconto.text = if (porcentagemEscalonador != "") temp + " " + porcentagemEscalonador else temp
        } catch (e: Exception) {
            val temp = "Por: R$ " + atualizarPrecosDeTabela(carrinhoCompras, produto)
            Log.d(log, "--- temp2 $temp")
            valorDesconto.text = if (porcentagemEscalonador != "") temp + " " + porcentagemEscalonador else temp
        }

    }

    /**
     * Same tier rules as calcularTotalItemPedidoEscalonadoEAtualizarView, but it changes no views
     * and no fields; it returns the unit price that the value-type campaign checks use.
     */
    private fun valorAtualizadoItemPedido(itemPedido: ItemPedido): Double? {
        val listaEscalonado = PrecoEscalonado.list("produto_id = ?", arrayOf(itemPedido.codigo)) as List<PrecoEscalonado>
        val produto = Produto.get("codigo = ? ", itemPedido.codigo)
        var precoItemUnitario = round2d(atualizarPreco(carrinhoCompras!!, produto))
        var porcentagemEscalonador = ""

        if (listaEscalonado.size != 0 && agrupamento!!.containsKey(produto.agrupamento)) {
            if (agrupamento!![produto.agrupamento]!! <= Integer.valueOf(listaEscalonado[0].quantidade_faixa_final)) {
                if (produto.desconto_maximo!!.toDouble() != 0.0) {
                    precoItemUnitario -= precoItemUnitario * produto.desconto_maximo!!.toDouble() / 100
                    porcentagemEscalonador = "(" + produto.desconto_maximo + "%)"
                }
            } else {
                for (preco in listaEscalonado) {
                    if (this.agrupamento!![produto.agrupamento]!! >= Integer.valueOf(preco.quantidade_faixa_inicial) && this.agrupamento!![produto.agrupamento]!! <= Integer.valueOf(preco.quantidade_faixa_final)) {
                        precoItemUnitario -= precoItemUnitario * preco.percentual_desconto!!.toDouble() / 100
                        porcentagemEscalonador = "(" + preco.percentual_desconto + "%)"
                    }
                }
            }
        } else if (listaEscalonado.size != 0 && itemPedido.quantidade!! <= Integer.valueOf(listaEscalonado[0].quantidade_faixa_final)) {
            if (produto.desconto_maximo!!.toDouble() != 0.0) {
                precoItemUnitario -= precoItemUnitario * produto.desconto_maximo!!.toDouble() / 100
                porcentagemEscalonador = "(" + produto.desconto_maximo + "%)"
            }
        } else if (listaEscalonado.size != 0) {
            for (preco in listaEscalonado) {
                if (itemPedido.quantidade!! >= Integer.valueOf(preco.quantidade_faixa_inicial) && itemPedido.quantidade!! <= Integer.valueOf(preco.quantidade_faixa_final)) {
                    precoItemUnitario -= precoItemUnitario * preco.percentual_desconto!!.toDouble() / 100
                    porcentagemEscalonador = "(" + preco.percentual_desconto + "%)"
                }
            }
        } else {
            if (produto.desconto_maximo!!.toDouble() != 0.0) {
                precoItemUnitario -= precoItemUnitario * produto.desconto_maximo!!.toDouble() / 100
                precoItemUnitario = round2d(precoItemUnitario)
                porcentagemEscalonador = "(" + produto.desconto_maximo + "%)"
            }
        }

        Log.d(log, "--- VALOR ATUALIZADO ITEM PEDIDO")
        Log.d(log, "--- preço item $precoItemUnitario")

        return precoItemUnitario

    }

    /**
     * Returns null after an alert when the cart rejects the product; callers unwrap the result
     * with !!.
     */
    private fun adicionarItemCarrinho(produto: Produto): ItemPedido? {
        var itemPedido: ItemPedido? = null
        try {
            itemPedido = carrinhoCompras!!.adicionarItemPedido(produto)
        } catch (e: Exception) {
            alert("Erro ao adicionar item no pedido: " + e.message)
            e.printStackTrace()
        }

        return itemPedido
    }

    /**
     * True when the order value exceeds the client's available credit. Available equals saldo +
     * saldo × (tolerance × 100) / 100, so saldo 1000 and tolerance 0.1 give 1100. The order value
     * sums quantity × preco_unitario_venda over all items, so a quantity already set in memory on
     * an item of itensPedido counts before it is saved.
     */
    private fun clienteSemLimiteCreditoDisponivel(carrinhoCompras: CarrinhoCompras): Boolean {
        val cliente_fianceiro = Cliente_financeiro.get("codigo = ?", carrinhoCompras.pedido.cliente_codigo)
        val limiteCredito = cliente_fianceiro.saldo_limite_credito!!
        val saldoLC = limiteCredito + cliente_fianceiro.saldo_limite_credito!! * (cliente_fianceiro.percentual_tolerancia_saldo_credito!! * 100) / 100

        var valorPedido = 0.0
        for (itemPedido in carrinhoCompras.pedido.itensPedido) {
            valorPedido += itemPedido.quantidade!!.toDouble() * itemPedido.preco_unitario_venda!!
        }

        return valorPedido > saldoLC
    }

    /**
     * Errors from the cart are shown as an alert and do not stop the caller.
     */
    private fun iniciarEdicaoItemPedido(itemPedido: ItemPedido?) {
        try {
            carrinhoCompras!!.iniciarEdicaoItemPedido(itemPedido)
        } catch (e: Exception) {
            alert("Ocorreu um erro ao editar o item: " + e.message)
            e.printStackTrace()
        }

    }

    /**
     * The item is not deleted: its quantity goes to 0, it is marked alterado and saved, and
     * controleTela is set and saved.
     */
    private fun removerItemCarrinho(itemPedido: ItemPedido) {
        Log.d(log, "--- REMOVER ITEM CARRINHO")
        Log.d(log, "--- item cod " + itemPedido.produto_codigo)
        Log.d(log, "--- item desc " + itemPedido.descricao)

        itemPedido.quantidade = 0
        itemPedido.alterado = true
        itemPedido.save(false)
        appContext!!.controleTela = true
        appContext!!.save(false)
    }

    /**
     * Errors from the cart are only printed.
     */
    private fun finalizaEdicaoItemPedido(itemPedido: ItemPedido?) {
        try {
            carrinhoCompras!!.finalizarEdicaoItemPedido(itemPedido)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Linear search by produto_codigo over the order's items; the first match wins and null means
     * the product is not in the order.
     */
    private fun getItemPedidoCarrinho(produto: Produto?): ItemPedido? {
        val pedido = carrinhoCompras!!.pedido
        for (item in pedido.itensPedido) {
            if (item.produto_codigo == produto!!.codigo) {
                return item
            }
        }
        // produto não existe no pedido, retorna null
        return null
    }

    /**
     * Price text for the "Por" line without tiers: table price adjusted by the payment condition,
     * then desconto_maximo, with a " (x%)" suffix, so 48.0 with 10% gives "43.2 (10%)". No
     * CondicaoPagamento found means a 0% adjustment.
     */
    private fun atualizarPrecosDeTabela(carrinhoCompras: CarrinhoCompras?, produto: Produto): String {
        var porcentagemEscalonador = ""
        val condicaoPagamento = CondicaoPagamento.get("codigo=?", carrinhoCompras!!.pedido.condicaoPagamento_codigo)
        val tabelaPreco = TabelaPreco.get("Produto_codigo=?", produto.codigo)
        val acrescimoDesconto = if (condicaoPagamento != null) condicaoPagamento.percentual_acrescimo_desconto.toDouble() else 0.0
        val valorBase = tabelaPreco.valor_tabela_preco!!
        // A positive percent raises the price and a negative one lowers it: 50 with -4 gives 50 +
        // (-0.04 × 50) = 48.
        var tempValor = valorBase + acrescimoDesconto / 100 * valorBase
        if (produto.desconto_maximo!!.toDouble() != 0.0) {
            tempValor -= tempValor * produto.desconto_maximo!!.toDouble() / 100
            porcentagemEscalonador = " (" + produto.desconto_maximo + "%)"
        }
        return round2d(tempValor).toString() + porcentagemEscalonador
    }

    /**
     * Same base as atualizarPrecosDeTabela but without the product discount; feeds the "De" price.
     */
    private fun atualizarPrecosDeTabelaSem(carrinhoCompras: CarrinhoCompras?, produto: Produto?): String {
        val condicaoPagamento = CondicaoPagamento.get("codigo=?", carrinhoCompras!!.pedido.condicaoPagamento_codigo)
        val tabelaPreco = TabelaPreco.get("Produto_codigo=?", produto!!.codigo)
        var acrescimoDesconto = 0.0
        if (condicaoPagamento != null) {
            acrescimoDesconto = condicaoPagamento.percentual_acrescimo_desconto.toDouble()
        }
        val valorBase = tabelaPreco.valor_tabela_preco!!
        return round2d(valorBase + acrescimoDesconto / 100 * valorBase).toString()
    }

    /**
     * Numeric form of the adjusted table price, rounded to two decimals; every tier calculation
     * and the tier dialog start from it.
     */
    private fun atualizarPreco(carrinhoCompras: CarrinhoCompras?, produto: Produto): Double {
        val condicaoPagamento = CondicaoPagamento.get("codigo=?", carrinhoCompras!!.pedido.condicaoPagamento_codigo)
        val tabelaPreco = TabelaPreco.get("Produto_codigo=?", produto.codigo)
        var acrescimoDesconto = 0.0
        if (condicaoPagamento != null) {
            acrescimoDesconto = condicaoPagamento.percentual_acrescimo_desconto.toDouble()
        }
        val valorBase = tabelaPreco.valor_tabela_preco!!
        return round2d(valorBase + acrescimoDesconto / 100 * valorBase)
    }

    /**
     * Must be called before onInit, which reads the order from this cart.
     */
    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    /**
     * Builds the listener that handles a typed quantity. On focus gain the field shows the stored
     * quantity, or is blank for a product not yet ordered. On focus loss it validates and applies
     * the text through the same steps as the add button, or removes the item when 0 is typed.
     */
    fun verificaSeValorDigitadoEhValidoESalvaItem(multiplo: Int, quantidadeItem: EditText, produto: Produto, precoTotalTextView: TextView, valorDesconto: TextView, removerItemCarrinhoView: ImageView): View.OnFocusChangeListener = object : View.OnFocusChangeListener {
        // Re-read from the order on every focus change, so it reflects the cart at that moment.
        var itemPedido: ItemPedido?

        init {
            this.itemPedido = null
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            Log.d(log, "--- MUDOU O FOCO")
            this.itemPedido = getItemPedidoCarrinho(produto)
            if (hasFocus) {
                if (this.itemPedido != null) {
                    quantidadeItem.setText(this.itemPedido!!.quantidade!!.toString())
                } else quantidadeItem.setText("")
            }
            if (!hasFocus) {
                var variacao_essencial = false
                var quantidadeAux = 0
                // Nothing happens when the field is empty and the product is not ordered; an empty
                // field with an item reuses the stored quantity.
                if (!quantidadeItem.text.toString().isEmpty() || this.itemPedido != null) {
                    if (quantidadeItem.text.toString().isNotEmpty()) {
                        quantidadeAux = Integer.parseInt(quantidadeItem.text.toString())
                    } else {
                        quantidadeAux = this.itemPedido!!.quantidade!!
                    }
                    if (quantidadeAux != 0) {
                        // A value that is not a multiple is rejected: the field returns to the
                        // stored quantity, or to 0 for a product not in the order.
                        if (isMultiple(quantidadeAux, multiplo)) {
                            if (carrinhoCompras!!.pedido.condicaoPagamento_codigo == "PADRAO") {
                                alert("Selecione uma condição de pagamento válida!")
                                quantidadeItem.setText("0")
                            } else {
                                if (this.itemPedido == null) {
                                    this.itemPedido = adicionarItemCarrinho(produto)
                                }
                                iniciarEdicaoItemPedido(this.itemPedido)
                                // The old quantity is kept to restore it on a stock or credit
                                // failure and to compute the group and campaign deltas.
                                val quantidadeAntiga = this.itemPedido!!.quantidade
                                this.itemPedido!!.quantidade = quantidadeAux

                                // Same stock and credit checks as the add button, but against the
                                // typed value rather than one extra multiple.
                                if (quantidadeAux <= produto.estoque.toInt()) {
                                    quantidadeItem.setText(quantidadeAux.toString())
                                    this.itemPedido!!.quantidade = quantidadeAux
                                    if (clienteSemLimiteCreditoDisponivel(carrinhoCompras!!)) {
                                        this.itemPedido!!.quantidade = quantidadeAntiga
                                        quantidadeItem.setText(quantidadeAntiga!!.toString())
                                        if (quantidadeAntiga == 0) {
                                            removerItemCarrinho(this.itemPedido!!)
                                        }
                                        dialogLimiteCredito()
                                        return
                                    }
                                } else {
                                    quantidadeItem.setText(quantidadeAntiga!!.toString())
                                    alert("Estoque Insuficiente")
                                    if (quantidadeAntiga == 0) {
                                        removerItemCarrinho(this.itemPedido!!)
                                        return
                                    } else this.itemPedido!!.quantidade = quantidadeAntiga
                                }
                                // Here the edit is finished before the group totals and pricing
                                // are updated.
                                finalizaEdicaoItemPedido(this.itemPedido)

                                // The direction of the change picks the group update: equal or
                                // larger adds, smaller subtracts.
                                if (this.itemPedido!!.quantidade >= quantidadeAntiga) {
                                    adcionarQuantidadeAgrupamento(this.itemPedido, quantidadeAntiga)
                                } else removerQuantidadeAgrupamento(this.itemPedido!!, quantidadeAntiga)

                                if (this@PedidoProdutoCollection.campanhaCodigo != null && this@PedidoProdutoCollection.campanhaCodigo != "") {
                                    // The delta is old minus new, so increases make it negative: 6
                                    // to 18 gives -12, taking a remaining 20 to 8. V campaigns
                                    // multiply it by the unit price from
                                    // valorAtualizadoItemPedido.
                                    val addQtdEssencial = quantidadeAntiga!! - quantidadeAux.toDouble()

                                    this@PedidoProdutoCollection.valorItemUnitario = valorAtualizadoItemPedido(this.itemPedido!!)!!

                                    if (quantidadeAux != quantidadeAntiga) {
                                        Log.d(log, "--- altera qtd essencial ")
                                        if (this@PedidoProdutoCollection.tipoCampanha == "Q")
                                            this@PedidoProdutoCollection.quantidadeEssencialAtual = this@PedidoProdutoCollection.quantidadeEssencialAtual + addQtdEssencial
                                        else if (this@PedidoProdutoCollection.tipoCampanha == "V") {
                                            this@PedidoProdutoCollection.quantidadeEssencialAtual = this@PedidoProdutoCollection.quantidadeEssencialAtual + this@PedidoProdutoCollection.valorItemUnitario * addQtdEssencial
                                            this@PedidoProdutoCollection.quantidadeEssencialAtual = Financier.round2d(this@PedidoProdutoCollection.quantidadeEssencialAtual)
                                        }
                                        variacao_essencial = true
                                    }
                                }

                                calcularTotalItemPedidoEscalonadoEAtualizarView(this.itemPedido!!, precoTotalTextView, valorDesconto)
                                aplicarEstiloHabilitado(removerItemCarrinhoView)
                                this.itemPedido!!.alterado = true
                                this.itemPedido!!.save(false)
                                appContext!!.controleTela = true
                                appContext!!.controleTelaOportunidade = true
                                appContext!!.save(false)

                            }
                        } else {

                            if (this.itemPedido != null) {
                                alert("Só é possível inserir quantidade multipla de " + multiplo.toString() + " para este produto!")
                                quantidadeItem.setText(this.itemPedido!!.quantidade!!.toString())
                            } else {

                                alert("Só é possível inserir quantidade multipla de " + multiplo.toString() + " para este produto!")
                                quantidadeItem.setText("0")

                                aplicarEstiloDesabilitado(removerItemCarrinhoView)
                            }

                        }
                    } else if (this.itemPedido != null && quantidadeAux == 0) {

                        // Typing 0 for an ordered item gives its whole quantity back to the
                        // campaign, zeroes the item and its group share, and sets controleTela to
                        // false.
                        variacao_essencial = false
                        if (this@PedidoProdutoCollection.campanhaCodigo != null && this@PedidoProdutoCollection.campanhaCodigo != "") {
                            val addQtdEssencial = this.itemPedido!!.quantidade!!.toDouble() - quantidadeAux
                            this@PedidoProdutoCollection.valorItemUnitario = valorAtualizadoItemPedido(this.itemPedido!!)!!
                            if (quantidadeAux != this.itemPedido!!.quantidade) {
                                Log.d(log, "--- altera qtd essencial ")
                                if (this@PedidoProdutoCollection.tipoCampanha == "Q")
                                    this@PedidoProdutoCollection.quantidadeEssencialAtual = this@PedidoProdutoCollection.quantidadeEssencialAtual + addQtdEssencial
                                else if (this@PedidoProdutoCollection.tipoCampanha == "V") {
                                    this@PedidoProdutoCollection.quantidadeEssencialAtual = this@PedidoProdutoCollection.quantidadeEssencialAtual + this@PedidoProdutoCollection.valorItemUnitario * addQtdEssencial
                                    this@PedidoProdutoCollection.quantidadeEssencialAtual = Financier.round2d(this@PedidoProdutoCollection.quantidadeEssencialAtual)
                                }
                                variacao_essencial = true
                            }
                        }
                        quantidadeItem.setText("0")
                        precoTotalTextView.text = "0.00"
                        // The old quantity is read before removerItemCarrinho zeroes it, so the
                        // group total drops by the full amount.
                        val quantidadeAntiga = this.itemPedido!!.quantidade
                        removerItemCarrinho(this.itemPedido!!)
                        removerQuantidadeAgrupamento(this.itemPedido!!, quantidadeAntiga)
                        aplicarEstiloDesabilitado(removerItemCarrinhoView)
                        finalizaEdicaoItemPedido(this.itemPedido)
                        appContext!!.controleTela = false
                        appContext!!.controleTelaOportunidade = true
                        appContext!!.save(false)

                    } else {
                        // A 0 for a product that is not ordered just resets the field and disables
                        // remove.
                        quantidadeItem.setText("0")
                        aplicarEstiloDesabilitado(removerItemCarrinhoView)
                    }
                }
                // The same reached/shortfall messages and short toast as the add button.
                if (variacao_essencial) {
                    var msg = ""
                    if (this@PedidoProdutoCollection.tipoCampanha == "V" && this@PedidoProdutoCollection.quantidadeEssencialAtual < 0) {
                        Log.d(log, "--- campanha V e valor atual < 0")

                        val valorAddPedido = -1 * this@PedidoProdutoCollection.quantidadeEssencialAtual
                        var valorCarrinho = 0.0

                        for (codigoProduto2 in listaProdutos!!) {
                            val produto2 = Produto.get("codigo = ?", codigoProduto2.replace("\"", ""))

                            val itemPedido = getItemPedidoCarrinho(produto2)
                            if (itemPedido != null) {
                                valorCarrinho = valorAtualizadoItemPedido(itemPedido)!!
                            }

                            if (valorAddPedido < valorCarrinho) {
                                msg = "Oferta atingida!"
                                break
                            }
                        }
                    } else
                        if (this@PedidoProdutoCollection.quantidadeEssencialAtual == 0.0) {
                            msg = "Oferta atingida!"
                        } else if (this@PedidoProdutoCollection.quantidadeEssencialAtual > 0) {

                            if (this@PedidoProdutoCollection.tipoCampanha == "Q") {
                                if (quantidadeEssencialAtual == 1.0) {
                                    msg = "Falta " + String.format("%.0f", this@PedidoProdutoCollection.quantidadeEssencialAtual) + " UN para atingir a oferta."
                                } else {
                                    msg = "Faltam " + String.format("%.0f", this@PedidoProdutoCollection.quantidadeEssencialAtual) + " UN para atingir a oferta."
                                }
                            } else {
                                if (quantidadeEssencialAtual == 1.0) {
                                    msg = "Falta R$ " + this@PedidoProdutoCollection.quantidadeEssencialAtual + " para atingir a oferta."
                                } else {
                                    msg = "Faltam R$ " + this@PedidoProdutoCollection.quantidadeEssencialAtual + " para atingir a oferta."
                                }
                            }
                        }

                    if (msg != "") {
                        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                        toast.show()
                        Handler().postDelayed({ toast.cancel() }, 1000)
                    }
                }
            }
        }
    }

    /**
     * Zero is a multiple of any nonzero value; multiplo 0 throws ArithmeticException. Examples: 18
     * and 6 give true, 7 and 6 false.
     */
    fun isMultiple(valor: Int, multiplo: Int): Boolean {
        return valor % multiplo == 0
    }

    /**
     * Lists the tiers from the second one on, each with its start quantity, percent and resulting
     * price, so table price 48.0 with 5% shows R$ 45.6. The first tier is not listed; in pricing,
     * quantities up to its end get desconto_maximo.
     */
    private fun exibirPrecoEscalonadoProduto(produto: Produto?) {

        val dialog = Dialog(context!!)
        val layout = View.inflate(context, R.layout.dialog_preco_escalonado, null) as LinearLayout

        val listaEscalonados = PrecoEscalonado.list("produto_id = ?", arrayOf(produto!!.codigo)) as List<PrecoEscalonado>?

        val linearLayout = layout.findViewById<LinearLayout>(R.id.linear_faixas_produtos)

        if (listaEscalonados != null) {
            for (i in 1 until listaEscalonados.size) {
                val txtView = TextView(context)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(2, 2, 2, 2)
                txtView.layoutParams = params
                txtView.textSize = 14f

                val faixa = Integer.valueOf(listaEscalonados[i].quantidade_faixa_inicial).toString()
                val desconto = listaEscalonados[i].percentual_desconto
                val precoTabela = atualizarPreco(carrinhoCompras!!, produto)
                // The price shown is the adjusted table price minus this tier's percent, rounded
                // to two decimals.
                txtView.text = "A partir de  " + faixa + " " + produto.unidade + " ganhe " + desconto + "% (R$ " + round2d((precoTabela - desconto!!.toDouble() * precoTabela / 100)).toString() + ")."
                linearLayout.addView(txtView)
            }
        }

        layout.findViewById<View>(R.id.id_btn_fechar).setOnClickListener(DismissDialogListener(dialog))
        dialog.setContentView(layout)
        dialog.show()
    }

    /**
     * Gallery dialog: galeria_url_medio is split on commas with trailing empty entries dropped and
     * shown in a ViewPager with a tab indicator and previous/next buttons.
     */
    private fun chamarVizualizadorProduto(produto: Produto?) {
        val dialogo = Dialog(context!!)
        val dialogView = View.inflate(getContext(), R.layout.dialog_imagem_produtos, null)
        val leftNav = dialogView.findViewById<ImageButton>(R.id.left_nav)
        val rightNav = dialogView.findViewById<ImageButton>(R.id.right_nav)
        val fecharButton = dialogView.findViewById<Button>(R.id.id_btn_fechar)
        val titulo = dialogView.findViewById<TextView>(R.id.id_txt_titulo)
        titulo.text = produto!!.descricao
        val prodList = ArrayList<String>()


        val viwerPage = dialogView.findViewById<ViewPager>(R.id.viwer_page)

        val indicator = dialogView.findViewById<SmartTabLayout>(R.id.indicator)

        if (prodList.size == 1) {
            indicator!!.visibility = View.GONE
            leftNav.visibility = View.GONE
            rightNav.visibility = View.GONE
        }

        prodList.addAll(produto.galeria_url_medio!!.split(",".toRegex()).dropLastWhile { it.isEmpty() })

        viwerPage!!.adapter = VisualizadorImagensAdapter(context!!, prodList)
        indicator.setViewPager(viwerPage)

        leftNav.setOnClickListener(PreviousPageListener(viwerPage))
        rightNav.setOnClickListener(NextPageListener(viwerPage))

        fecharButton.setOnClickListener(DismissDialogListener(dialogo))

        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Transparent window background, so only the inflated layout is visible.
        dialogo.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogo.setContentView(dialogView)
        dialogo.show()
    }

    /**
     * Shows the credit limit, the balance and the available credit, computed with the same formula
     * as clienteSemLimiteCreditoDisponivel.
     */
    private fun dialogLimiteCredito() {
        val dialog = Dialog(context!!)
        val v = View.inflate(getContext(), R.layout.dialog_limite_credito, null)
        val cliente = Cliente_financeiro.get("codigo = ?", carrinhoCompras!!.pedido.cliente_codigo)!!

        val saldoLC = cliente.saldo_limite_credito + cliente.saldo_limite_credito!! * (cliente.percentual_tolerancia_saldo_credito!! * 100) / 100

        var view = v.findViewById<TextView>(R.id.id_txt)
        view.text = "Limite de crédito indisponível!"

        view = v.findViewById(R.id.id_limite_credito)
        view.text = "Lim. Cred.: " + round2d(cliente.limite_credito!!.toDouble()).toString()

        view = v.findViewById(R.id.saldo_limite)
        view.text = "Saldo Lim.: " + round2d(cliente.saldo_limite_credito!!).toString()

        view = v.findViewById(R.id.saldo_disponivel)
        view.text = "Saldo Disponivel: " + round2d(saldoLC).toString() + "\n\n" + "Entre em contato com a nossa Central de Atendimento através do telefone (11) 5555.0100."

        dialog.setContentView(v)
        dialog.show()
    }

    override fun afterOnbackPressed(): Boolean {
        return false
    }


    /**
     * Load failures show an alert and, when it is dismissed, go back to the clients menu; the host
     * activity must be a MainActivityMenu or the cast throws.
     */
    override fun onLoadCollectionException(e: Exception) {
        super.onLoadCollectionException(e)
        alert(R.string.alert_connectionfail,
                DialogInterface.OnDismissListener { (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode) })
    }

    override fun onEntityLoadError(entities: Array<Class<*>>, e: Exception) {
        super.onEntityLoadError(entities, e)
        alert(R.string.alert_connectionfail,
                DialogInterface.OnDismissListener { (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode) })
    }

    /**
     * Options are matched by identity against the instances stored in onReady.
     */
    override fun aoSelecionarOpcao(opcao: OpcaoItem) {
        super.aoSelecionarOpcao(opcao)

        if (opcao === notificacao) {
            chain(HomeTabHost())
        } else if (opcao === codicaoPagamento) {
            val dialog = Dialog(context!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Not cancelable, so only the save or cancel buttons close it.
            dialog.setCancelable(false)
            val v = View.inflate(getContext(), R.layout.dialog_alterar_condicao_pagamento, null)

            // lista
            val spinner = v.findViewById<Spinner>(R.id.spn_cond_pagamento)
            val listaDescricoes = ArrayList<String?>()
            val lista = CondicaoPagamento.list() as ArrayList<CondicaoPagamento>
            for (cond in lista) {
                listaDescricoes.add(cond.descricao)
            }
            spinner.adapter = ArrayAdapter<String?>(context!!, android.R.layout.simple_spinner_dropdown_item, listaDescricoes)
            // seleciona a condição
            val item = CondicaoPagamento.get("codigo = ? ", carrinhoCompras!!.pedido.condicaoPagamento_codigo)
            // Preselects by description text; with duplicate descriptions the first match is
            // chosen.
            spinner.setSelection(listaDescricoes.indexOf(item!!.descricao))
            // salvar condição
            var salvarButton = v.findViewById<Button>(R.id.btn_salvar)
            // Saving is handed to SalvarCondicaoListener together with the spinner and the dialog.
            salvarButton.setOnClickListener(SalvarCondicaoListener(this, spinner, dialog))
            v.findViewById<View>(R.id.btn_cancel).setOnClickListener(DismissDialogListener(dialog))

            dialog.setContentView(v)
            dialog.show()
        }
    }

    /**
     * Tiles use the layout from setItemResLayout, so no template string is needed.
     */
    override fun getItemTemplate(): String {
        return ""
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    /**
     * Tag for every Log call in this class.
     */
    internal val log: String = PedidoProdutoCollection::class.java.simpleName

    companion object {
        private var TAG = "Touch"

        private const val MIN_ZOOM = 1f
        private const val MAX_ZOOM = 1f

        internal val NONE = 0
        internal var DRAG = 1
        internal var ZOOM = 2
    }

}
