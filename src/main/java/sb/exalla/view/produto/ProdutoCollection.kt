/*
 * Lists the products of one subgroup as tiles and lets the user open tiered-price or image-gallery
 * dialogs from each tile or start an order. onInit reads the subgroup from the fragment arguments
 * and sets the entity filter. onReady builds the search filter from that subgroup, and when a user
 * is logged in it takes the client from the session and adds a floating cart button. abrirPedido
 * checks the current order in the background and then either opens the clients menu or calls
 * iniciarNovoPedido. iniciarNovoPedido loads reference entities, prepares the cart for the client
 * and chains PedidoTabHostFragment.
 */
package sb.exalla.view.produto

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions
import com.ogaclejapan.smarttablayout.SmartTabLayout

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.Collections
import java.util.concurrent.TimeoutException

import sb.core.foundation.SBApplication
import sb.core.online.RemoteMethodClient
import sb.core.util.AsyncRunnable
import sb.core.view.BaseCollectionFragment
import sb.core.view.util.CollectionItemHolder
import sb.core.data.DataNode
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.Campanha
import sb.exalla.model.Cliente
import sb.exalla.model.Cliente_financeiro
import sb.exalla.model.CondicaoPagamento
import sb.exalla.model.FormaPagamento
import sb.exalla.model.Grupo
import sb.exalla.model.PrecoEscalonado
import sb.exalla.model.Produto
import sb.exalla.model.SubGrupo
import sb.exalla.view.adapters.VisualizadorImagensAdapter
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.pedido.PedidoTabHostFragment

class ProdutoCollection : BaseCollectionFragment() {

    /**
     * Cart used by iniciarNovoPedido to create the order, select the client and set its payment
     * condition; it must be supplied before an order is started, or the `!!` there throws.
     */
    internal var carrinhoCompras: CarrinhoCompras? = null

    /**
     * Set only in onReady, and only when a user is logged in. iniciarNovoPedido dereferences it
     * with `!!`.
     */
    internal var cliente: Cliente? = null

    /**
     * Set in onInit from the arguments and read again in onReady to build the search filter, so
     * onInit must run first.
     */
    private var subGrupo: SubGrupo? = null // subgrupo atual

    /**
     * Read in onReady to decide whether a client and the cart button exist. It must be supplied
     * before then, or `!!` throws.
     */
    internal var authHandler: ExallaAuthHandler? = null

    private var webserviceClient: RemoteMethodClient? = null

    fun setWebserviceClient(webserviceClient: RemoteMethodClient) {
        this.webserviceClient = webserviceClient
    }

    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    /**
     * Column order here fixes the cursor indexes used in onItemRendering: 0 uid, 1 codigo, 2
     * codigo_barras, 4 descricao, 7 unidade.
     */
    override fun getSelect(): String {
        return "SELECT uid, codigo, codigo_barras, multiplo_venda, " +
                "descricao, ocorrencia, SubGrupo_codigo, unidade, urlImagem FROM Produto"
    }

    override fun getItemTemplate(): String {
        return ""
    }

    override fun onInit(savedInstanceState: Bundle?) {

        // Dependency injection runs before the layout and loader are configured.
        SBApplication.injectDependencies(this)
        setCollectionType(BaseCollectionFragment.CollectionType.TILES)
        setItemResLayout(R.layout.produto_lista_externa) // layout dos itens da lista

        val args = arguments

        // Requires a "subGrupoUID" argument, or `!!` throws. The subgroup's codigo becomes the
        // loader condition, e.g. codigo 12 gives "SubGrupo.codigo= 12".
        subGrupo = SubGrupo.get(args!!.getString("subGrupoUID")) // define o subgrupo para o filtro
        setEntityLoaderParams(Produto::class.java, "SubGrupo.codigo= " + subGrupo!!.getCodigo())

    }

    override fun onBackPressed() {
        unchain()
    }

    override fun onResume() {
        super.onResume()
        this.activity!!.title = "Produtos"

    }

    override fun onReady() {

        @Suppress("UNCHECKED_CAST")
        val models = arrayOf(Produto::class.java) as Array<Class<*>>
        // Repeats the subgroup condition, so a search still stays inside the current subgroup.
        val columns = arrayOf("Produto.descricao = %0", "SubGrupo.codigo= " + subGrupo?.getCodigo())
        // The extra clause " AND descricao <> ''" keeps products with an empty description out of
        // search results.
        adicionarFiltro("Buscar", 1, " AND descricao <> ''", models, *columns)
        if (authHandler!!.loggedUser != null) {
            // The session must hold a Cliente under "cliente"; the cast throws if it holds
            // something else.
            cliente = authHandler!!.loggedUser!!.session.get("cliente") as Cliente

            this.addFloatingButton(R.drawable.ic_carrinho_novo, ContextCompat.getColor(context!!, R.color.textColorSecondary), ProdutoCollectionOnReadyClosure(this))

        }

    }

    fun abrirPedido() { // abre o pedido atual

        // One-slot array that carries the background result to onUiThread, since the anonymous
        // object cannot assign a local val.
        val dataNode = arrayOfNulls<DataNode>(1)
        this.runAsync(object : AsyncRunnable() {
            @Throws(Exception::class)
            override fun onBackground(dialog: ProgressDialog) {
                dataNode[0] = ExallaEntityLoader.verificarPedido()
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                try {
                    if (backgroundException === null) {

                        // Uses the first nested node. A true "status" sends the user to the
                        // clients menu; otherwise its "codigoCond" becomes the payment condition
                        // of a new order.
                        if (dataNode[0]!!.nestedNodes[0].getAttr("status").bool()) {
                            (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                        } else {
                            iniciarNovoPedido(dataNode[0]!!.nestedNodes[0].getAttr("codigoCond").str())
                        }
                    } else if (backgroundException is TimeoutException
                            || backgroundException is SocketTimeoutException
                            || backgroundException is UnknownHostException
                            || backgroundException is RuntimeException) {
                        // Timeouts, unknown hosts and any RuntimeException all count as a
                        // connection failure. The alert is shown and the fragment leaves the
                        // chain; any other exception only shows its message.
                        alert(R.string.alert_connectionfail)
                        unchain()
                    } else {
                        alert("Erro: " + backgroundException.message)
                    }

                } catch (e: Exception) {
                    // Errors while reading the node, such as a missing nested node or attribute,
                    // are printed here instead of reaching the user.
                    e.printStackTrace()
                }

            }

        })
    }

    private fun iniciarNovoPedido(condicaoPagamento: String) {

        runAsync(object : AsyncRunnable() {
            @Throws(Exception::class)
            override fun onBackground(dialog: ProgressDialog) {
                @Suppress("UNCHECKED_CAST")
                val entities = arrayOf(
                        Campanha::class.java,
                        Grupo::class.java,
                        SubGrupo::class.java,
                        CondicaoPagamento::class.java,
                        FormaPagamento::class.java,
                        Cliente_financeiro::class.java
                ) as Array<Class<*>?>
                // Reference data is loaded in the background before the order is created.
                loadEntity(entities)
                // The order is created before the client and payment condition are set on it,
                // since both go onto the cart's current pedido.
                carrinhoCompras!!.iniciarNovoPedido()

                carrinhoCompras!!.selecionarCliente(cliente!!.getUID())
                carrinhoCompras!!.getPedido().setCondicaoPagamento_codigo(condicaoPagamento)
            }

            override fun onUiThread(exception: Exception?) {
                if (exception === null) {
                    val bundle = Bundle()
                    // The order fragment receives the same client UID that was selected in the
                    // cart.
                    bundle.putString("clienteUID", cliente!!.getUID())
                    val pedidoFragment = PedidoTabHostFragment()
                    pedidoFragment.arguments = bundle
                    chain(pedidoFragment)


                } else if (exception is TimeoutException
                        || exception is SocketTimeoutException
                        || exception is UnknownHostException
                        || exception is RuntimeException) {

                    alert(R.string.alert_connectionfail)

                } else {
                    alert("Erro: " + exception.message)
                }
            }
        })
    }


    // Preenche um item da lista com os dados do produto.
    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {

        // Loads the full Produto by the uid in column 0, because fields such as multiplo_venda,
        // ativador_campanha, urlImagem and the gallery URLs are not in the select.
        val produtoSelecionado = Produto.get(cursor.getString(0))

        // Recycled views may keep the highlighted color from a tiered-price item, so each render
        // resets the title to white. The badges are hidden below for the same reason.
        holder.itemView.findViewById<TextView>(R.id.titulo).setBackgroundColor(resources.getColor(android.R.color.white))

        val badgeEscalonado = holder.itemView.findViewById<ImageView>(R.id.badge_escalonado)
        val badgePromo = holder.itemView.findViewById<ImageView>(R.id.badge_promo)

        badgeEscalonado.visibility = View.GONE
        badgePromo.visibility = View.GONE

        val titulo = holder.itemView.findViewById<View>(R.id.titulo) as TextView
        val codigo = holder.itemView.findViewById<View>(R.id.codigo) as TextView
        val descricao = holder.itemView.findViewById<TextView>(R.id.descricao)


        // Fills the description format with the sales multiple and the unit from column 7.
        val descriProdutos = String.format(getString(R.string.view_produtocollection_descricao), produtoSelecionado.multiplo_venda, cursor.getString(7))
        descricao.text = descriProdutos

        titulo.text = cursor.getString(4)
        // Column 1 is the product code and column 2 is the barcode.
        val codigoEan = String.format(getString(R.string.view_produtocollection_cod_ean, cursor.getString(1), cursor.getString(2)))
        codigo.text = codigoEan

        /**
         * Se a descrição for muito grande utiliza uma fonte menor apenas para este item da lista.
         */
        if (cursor.getString(4).length > 30) {
            titulo.textSize = 12f // TODO usar um parametro de estilo
        }


        // Verifica se o produto pertence a alguma faixa de preço promocional
        if (PrecoEscalonado.list("produto_id = ?", arrayOf(cursor.getString(1))).size > 0) {
            badgeEscalonado.visibility = View.VISIBLE


            // Only tiered-price items get the highlighted, clickable title that opens the price
            // dialog.
            holder.itemView.findViewById<TextView>(R.id.titulo).setBackgroundColor(ContextCompat.getColor(context, R.color.textColorSecondary))
            holder.itemView.findViewById<TextView>(R.id.titulo).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    exibirPrecoEscalonadoProduto(produtoSelecionado)
                }
            })

        }// abrir o modal da faixa dos preço escalonado

        // verifica se o produto pertence a alguma campanha se sim exibe o icone na tela
        if ("S" == produtoSelecionado.ativador_campanha) {
            badgePromo.visibility = View.VISIBLE

        }


        val mainImage = holder.mainImage

        // Images are cropped to 140x140, show white while loading and the placeholder drawable on
        // error.
        val options = RequestOptions()
                .centerCrop()
                .override(140, 140)
                .placeholder(ColorDrawable(Color.WHITE))
                .error(R.drawable.image_placeholder)


        Glide.with(this)
                .load(GlideUrl(if ("" == produtoSelecionado.urlImagem) "http://erro.erro" else produtoSelecionado.urlImagem, (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp() as Headers?))
                .apply(options)
                .into(holder.mainImage)

        mainImage.setOnClickListener { chamarVizualizadorProduto(produtoSelecionado) }

    }

    private fun exibirPrecoEscalonadoProduto(produto: Produto) {

        val dialog = Dialog(context!!)
        val customView = View.inflate(context, R.layout.dialog_preco_escalonado, null) as LinearLayout
        // Tiers are selected by the product code, matching the badge check in onItemRendering.
        val faixas = PrecoEscalonado.list("produto_id = ?", arrayOf(produto.codigo))

        val faixaLayout = customView.findViewById<LinearLayout>(R.id.linear_faixas_produtos)
        if (faixas != null) {

            // Each tier becomes one text row, e.g. 10 units at 5 gives "A partir de  10 uni ganhe
            // 5% desc.".
            for (i in 1 until faixas.size) {
                // Adicionar Linha na View.
                val row = TextView(context)
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(2, 2, 2, 2)

                row.layoutParams = lp

                row.textSize = 14f

                // quantidade_faixa_inicial is dereferenced with `!!`, so a tier with no starting
                // quantity throws.
                row.text = "A partir de  " + faixas[i].quantidade_faixa_inicial!!.toString() + " uni ganhe " + faixas[i].percentual_desconto + "% desc."
                faixaLayout.addView(row)

            }

        }

        val fecharCategoria = customView.findViewById<View>(R.id.id_btn_fechar) as Button//pega o id do butao

        fecharCategoria.setOnClickListener(ProdutoCollectionExibirPrecoEscalonadoProdutoClosure(dialog))

        dialog.setContentView(customView)
        dialog.show()

    }


    private fun chamarVizualizadorProduto(publicacao: Produto) {
        val dialog = Dialog(context!!)
        val customView = View.inflate(context, R.layout.dialog_imagem_produtos, null)

        val leftNav = customView.findViewById<View>(R.id.left_nav) as ImageButton
        val rightNav = customView.findViewById<View>(R.id.right_nav) as ImageButton
        val fecharImagemDialog = customView.findViewById<View>(R.id.id_btn_fechar) as Button//pega o id do butao
        val tituloProduto = customView.findViewById<View>(R.id.id_txt_titulo) as TextView//retorna o titulo do protudo

        tituloProduto.text = publicacao.descricao //seta o titulo
        // Splits the comma-separated gallery URLs; trailing empty entries are dropped, e.g.
        // "a.jpg,b.jpg," gives two images.
        val urlImagemArray = publicacao.galeria_url_medio.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val urlImagemList = ArrayList<String>()
        val viewImagensProduto = customView.findViewById<View>(R.id.viwer_page) as ViewPager
        val indicatorLayout = customView.findViewById<View>(R.id.indicator) as SmartTabLayout


        // With a single image the page indicator and both arrows are hidden.
        if (urlImagemArray.size == 1) {
            indicatorLayout.visibility = View.GONE
            leftNav.visibility = View.GONE
            rightNav.visibility = View.GONE
        }

        Collections.addAll(urlImagemList, *urlImagemArray) //URL DAS IMAGENS


        viewImagensProduto.adapter = VisualizadorImagensAdapter(context!!, urlImagemList)
        // The indicator is attached after the adapter is set, so it can read the page count.
        indicatorLayout.setViewPager(viewImagensProduto)


        leftNav.setOnClickListener(ProdutoCollectionChamarVizualizadorProdutoClosure2(viewImagensProduto))
        rightNav.setOnClickListener(ProdutoCollectionChamarVizualizadorProdutoClosure3(viewImagensProduto))

        //Button listener.
        fecharImagemDialog.setOnClickListener(ProdutoCollectionChamarVizualizadorProdutoClosure4(dialog))

        //Remove titulo.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        //Set background transparent.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //Set custom layout.
        dialog.setContentView(customView)
        dialog.show()
    }


    override fun afterOnbackPressed(): Boolean {
        return false
    }

    override fun onEntityLoadError(entities: Array<Class<*>>, e: Exception) {
        // The base handling runs first. Only timeouts, unknown hosts and unknown services add the
        // connection-failure alert here; other errors get no extra message.
        super.onEntityLoadError(entities, e)
        if (e is TimeoutException
                || e is SocketTimeoutException
                || e is UnknownHostException
                || e is UnknownServiceException) {
            alert(R.string.alert_connectionfail)
        }
    }
}
