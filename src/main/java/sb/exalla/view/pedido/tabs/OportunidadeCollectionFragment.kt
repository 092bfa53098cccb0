/*
 * Lists the activated campaigns from the local CampanhaAtivada table as cards, using the current
 * select query to get the campaign codes and looking up each campaign again while its card is
 * drawn. onCreate and onViewCreated refresh AppContext and, depending on its
 * controleTelaOportunidade flag, either run an async task or reload locally. onReady sets up a
 * filter dialog that replaces the select query, a floating filter button and two menu options, so
 * setCarrinhoCompras must be called before onReady, before an option is chosen and before an
 * activation dialog opens. Each card's button opens either a product list (type "X") or an
 * activation dialog that counts units within quantLimite, and tapping a card opens a details
 * dialog.
 */
package sb.exalla.view.pedido.tabs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions

import sb.core.foundation.SBApplication
import sb.core.view.BaseCollectionFragment
import sb.core.view.BaseTabHostFragment
import sb.core.view.Filtro
import sb.core.view.OpcaoItem
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.business.pedido.support.Financier
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.CondicaoPagamento
import sb.exalla.model.Produto
import sb.exalla.view.dialogs.FiltroOfertasDialog
import sb.exalla.view.dialogs.InformacoesPagamentoDialog
import sb.exalla.view.home.HomeTabHost
import sb.exalla.view.pedido.PedidoProdutoCollection

class OportunidadeCollectionFragment : BaseCollectionFragment() {

    /**
     * Shopping cart whose pedido supplies the notification count and the payment condition code;
     * every read uses !!, so it must be set through setCarrinhoCompras before those paths run.
     */
    internal var carrinhoCompras: CarrinhoCompras? = null
    /**
     * Option handles returned by adicionarOpcao in onReady, kept so aoSelecionarOpcao can match
     * the chosen option by reference.
     */
    private var notificacao: OpcaoItem? = null
    private var codicaoPagamento: OpcaoItem? = null
    /**
     * Read once when the fragment is built; refreshed before each read of controleTelaOportunidade
     * so the flag reflects stored data.
     */
    internal var appContext = AppContext.getFirst()
    /**
     * Default listing query, also restored whenever the filter dialog closes without a selection.
     */
    private val selectDefaultValue = "SELECT codigoBon FROM CampanhaAtivada"
    /**
     * Current listing query returned by getSelect; its first column must be codigoBon, because
     * onItemRendering reads column 0 as the campaign code.
     */
    private var select: String? = selectDefaultValue
    internal val log: String = OportunidadeCollectionFragment::class.java.simpleName
    /**
     * One fade animation object shared by every card's result text; its timing is set in onCreate.
     */
    private val animation = AlphaAnimation(1f, 0f)
    /**
     * Drawable for the notification option, chosen in onReady from the order's notification count.
     */
    internal var icon: Int? = 0

    /**
     * Rearranges an eight-character year-month-day string into day/month/year, e.g. "12345678"
     * becomes "78/56/1234"; a string shorter than 8 characters throws
     * StringIndexOutOfBoundsException.
     */
    private fun formatarData(data: String): String{
        val sb = StringBuilder()
        val dia = data.substring(6,8)
        val mes = data.substring(4,6)
        val ano = data.substring(0,4)
        sb.append(dia + "/")
        sb.append(mes + "/")
        sb.append(ano)
        return sb.toString()
    }

    /**
     * No text template is used; each card is filled in code from the layout set in onInit.
     */
    override fun getItemTemplate(): String {
        return ""
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // Cards mode with the v2 campaign card layout; the views looked up in onItemRendering must
        // exist in it.
        collectionType = BaseCollectionFragment.CollectionType.CARDS
        setItemResLayout(R.layout.campanha_oportunidade_card_item_v2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dependencies are injected before the Produto entity is loaded.
        SBApplication.injectDependencies(this)
        loadEntity(Produto::class.java)

        // 500 ms fade, repeated forever and reversed each time, so the animated text keeps fading
        // out and back in.
        animation.duration = 500
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE

        // Refresh first so the flag below reflects stored data; a null flag throws because of !!.
        appContext!!.refresh()
        // True runs the async closure; false only reloads the local list.
        if(appContext!!.controleTelaOportunidade!!){
            runAsync(OportunidadeCollectionFragmentOnCreateClosure(this))
        }else{
            reloadLocal()
        }

    }

    override fun onStart() {
        super.onStart()
        Log.d(log, "--- ON START")
        // The campaign count is only logged here.
        val campanhaAtivada = CampanhaAtivada.count()
        Log.d(log, "--- campanha $campanhaAtivada")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(log, "--- ON VISIBLE")
        Log.d(log, "--- appContext ${appContext!!}")
        if (appContext != null) {
            // Repeats the onCreate decision each time the view is created, so coming back to the
            // tab reloads the list the same way.
            appContext!!.refresh()
            if(appContext!!.controleTelaOportunidade!!){
                runAsync(OnViewCreatedTask(this))
            }else{
                reloadLocal()
            }
        }
    }

    override fun getSelect(): String? {
        return select
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {
        // Text fields are cleared before the campaign lookup, so a card whose campaign is missing
        // is left blank.
        super.onItemRendering(holder, context, cursor)

        val txtQuantidadeNecessaria = holder.itemView.findViewById<View>(R.id.quantidade_necessaria) as TextView
        val txtPorcentagem = holder.itemView.findViewById<View>(R.id.id_porcentage) as TextView
        val txtQuantidade = holder.itemView.findViewById<View>(R.id.id_quantidade) as TextView
        val resultado = holder.itemView.findViewById<View>(R.id.id_resultado) as TextView
        txtPorcentagem.text = ""
        txtQuantidade.text = ""
        txtPorcentagem.text = ""
        resultado.text = ""

        // Column 0 holds codigoBon from the select query; when the campaign no longer exists the
        // card is left as it is and rendering stops.
        val campanha = CampanhaAtivada.get("codigoBon = ?", cursor.getString(0)) ?: return // recarregada por outra tela

        Log.d(log,"--- campanha tipo "+campanha.tipoCampanha)
        // Type "X" cards show value and discount fields and hide the image and progress bar; all
        // other types show the quantity fields, image and bar instead.
        if(campanha.tipoCampanha == "X") {
            txtQuantidadeNecessaria.visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.valorItensCampanhaZ).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.valorDescontoCampanhaZ).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.imageView2).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.relativeLayoutBarra).visibility = View.GONE

        } else {
            holder.itemView.findViewById<View>(R.id.valorItensCampanhaZ).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.valorDescontoCampanhaZ).visibility = View.GONE
            txtQuantidadeNecessaria.visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.quantidade_pedido).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.imageView2).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.relativeLayoutBarra).visibility = View.VISIBLE

        }

        val titulo = holder.itemView.findViewById<View>(R.id.id_title) as TextView
        titulo.text = campanha.descricao

        Log.d(log,"--- destaque "+campanha.destaque!!)
        // Highlighted campaigns get the divider color behind the title, others plain white.
        if (campanha.destaque!!) {
            holder.itemView.findViewById<View>(R.id.id_title).setBackgroundColor(ContextCompat.getColor(context, R.color.colorDivider))
        } else {
            holder.itemView.findViewById<View>(R.id.id_title).setBackgroundColor(Color.WHITE)
        }

        // Status from activations against the maximum quantEssencial / quantNecessaria: with 10
        // and 5 the maximum is 2, so 0 gives "N", 1 gives "P" and 2 gives "A"; a value above the
        // maximum leaves parametro empty and none of the status branches below run.
        var parametro = ""
        if (campanha.quantAtivada!!.toDouble() == 0.0) {
            //av.N
            parametro = "N"
        } else if (campanha.quantAtivada!!.toDouble() > 0 && campanha.quantAtivada!!.toDouble() < campanha.quantEssencial!!.toDouble() / campanha.quantNecessaria!!.toDouble()) {
            //av.Parcial
            parametro = "P"
        } else if (campanha.quantAtivada!!.toDouble() == campanha.quantEssencial!!.toDouble() / campanha.quantNecessaria!!.toDouble()) {
            //av.Ativa
            parametro = "A"
        }


        when (parametro) {
            "N" ->      //"Falta completar"
                {
                if (campanha.quantproxativ!!.toDouble() == 1.0) {

                    // Type "V" passes quantproxativ on its own, other types append unidadeCampanha
                    // to it.
                    if(campanha.tipoCampanha == "V") {
                        txtQuantidadeNecessaria.text = getString(
                            R.string.falta_completar_campanha,
                            campanha.quantproxativ!!
                        )
                    }else{
                        txtQuantidadeNecessaria.text = getString(
                            R.string.falta_completar_campanha,
                            campanha.quantproxativ!!.toString() + " " + campanha.unidadeCampanha
                        )
                    }

                } else {

                    if(campanha.tipoCampanha == "V") {
                        txtQuantidadeNecessaria.text = getString(
                            R.string.falta_completar_campanha,
                            campanha.quantproxativ!!
                        )
                    }else{
                        txtQuantidadeNecessaria.text = getString(
                            R.string.falta_completar_campanha,
                            campanha.quantproxativ!!.toString() + " " + campanha.unidadeCampanha
                        )
                    }

                }
                    // The "almost there" label is shown only when quantPedVend is above zero.
                    resultado.text = ""
                    if(campanha.quantPedVend!!.toDouble() > 0)
                        resultado.text = getString(R.string.txt_oportunidade_quasela_label)

            }
            "P" -> //"Falta completar
            {
                // A partial campaign whose percentualBoni is exactly 100 shows the offer-reached
                // text instead of how much is missing.
                if (campanha.percentualBoni!!.toDouble() == 100.0) {
                    txtQuantidadeNecessaria.text = getString(R.string.txt_oportunidade_ofertaatingida_label);


                } else {

                    if (campanha.quantproxativ!!.toDouble() == 1.0) {
                        txtQuantidadeNecessaria.text = getString(
                            R.string.falta_completar_campanha_proxativacao,
                            campanha.quantproxativ!!, campanha.unidadeCampanha
                        )

                    } else {

                        txtQuantidadeNecessaria.text = getString(
                            R.string.falta_completar_campanha_proxativacao,
                            campanha.quantproxativ!!, campanha.unidadeCampanha
                        )
                    }
                }

                // Partial and completed campaigns both show the bonus quantity in blinking text
                // through the shared animation.
                resultado.text = getString(R.string.txt_oportunidade_resultadocampanha,
                    campanha.quantPedBoni, campanha.unidadeCampanha)
                resultado.startAnimation(animation)

            }
            "A" -> {
                txtQuantidadeNecessaria.text = getString(R.string.completou_camapnha)
                resultado.text = getString(
                    R.string.txt_oportunidade_resultadocampanha_finalizado,
                    campanha.quantPedBoni, campanha.unidadeCampanha
                )

                resultado.startAnimation(animation)

            }
        }

        // Sets the ordered-quantity line for types "Q" and "V"; for "X" it is overwritten further
        // down, and other types keep whatever text the view already had.
        when (campanha.tipoCampanha) {
            "Q" ->
                //quantidade mínima de itens
                (holder.itemView.findViewById<View>(R.id.quantidade_pedido) as TextView).text = getString(
                    R.string.txt_oportunidade_quantidade_produto_pedido,
                    campanha.quantPedVend, campanha.unidadeCampanha)
            "V" ->
                //Nas compras com valor acima de R$ sem unidade
                (holder.itemView.findViewById<View>(R.id.quantidade_pedido) as TextView).text = getString(
                    R.string.txt_oportunidade_quantidade_produto_pedido_sem_unidade,
                    campanha.quantPedVend)
        }

        val progressBar2 = holder.itemView.findViewById<View>(R.id.progressBar2) as ProgressBar

        // The bar takes the whole-number part of the percentualBoni string: "45.7" gives 45, "80"
        // gives 80, and "0.3" gives 1 so a started campaign shows some progress; a non-numeric
        // string throws NumberFormatException.
        val percentual = campanha.percentualBoni
        if (percentual!!.contains(".")) {
            val pontoDeci = percentual!!.indexOf(".")
            val inteiro = percentual!!.substring(0, pontoDeci)

            if (inteiro == "0") {
                progressBar2.progress = 1
            } else {
                progressBar2.progress = Integer.parseInt(inteiro)
            }
        } else {
            progressBar2.progress = Integer.parseInt(percentual!!)
        }

        val textBonificacao = getString(
            R.string.txt_oportunidade_percentual_bonificacao,
            campanha.percentualBoni, "%"
        )
        txtPorcentagem.text = textBonificacao

        val atingido = campanha.quantAtivada!!
        // Maximum activations as a float, e.g. 10 / 4 gives 2.5, shown next to the activated
        // count.
        val maximo = campanha.quantEssencial!!.toFloat() / campanha.quantNecessaria!!.toFloat()
        val textQuantidades = getString(R.string.txt_oportunidade_quantidades, atingido, maximo)
        txtQuantidade.text = textQuantidades

        // 140x140 center-cropped image with a white placeholder while loading and the placeholder
        // drawable on error.
        val options = RequestOptions()
            .centerCrop()
            .override(140, 140)
            .placeholder(ColorDrawable(Color.WHITE))
            .error(R.drawable.image_placeholder)

        // Efetua o download da imagem com base no GLIDE utilizando a URI como referencia
        val url = if(campanha.url == "") "http://erro.erro" else campanha.url

        // The loader comes from the IoC container under "entityLoader"; its autenticarFtp headers
        // go with the image request through GlideUrl.
        val loader = SBApplication.getIocContainer()["entityLoader"] as ExallaEntityLoader
        val headers = loader.autenticarFtp()

        Glide.with(this)
            .load(GlideUrl(url, headers)) // the URL for the image


            .apply(options)
            .into(holder.mainImage)

        // Type "X" opens the campaign's product list, passing codigoProdAtiv and codigoBon as
        // arguments; other types open the activation dialog.
        holder.itemView.findViewById<View>(R.id.button_ativar).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                if (campanha.tipoCampanha == "X") {

                    val produtosCampanha = PedidoProdutoCollection()
                    // The Bundle must be set first, because the putString calls below use
                    // arguments!!.
                    produtosCampanha.setArguments(Bundle())
                    produtosCampanha.arguments!!.putString(
                        "produtosCampanha",
                        campanha.codigoProdAtiv
                    )
                    produtosCampanha.arguments!!.putString("campanhaCodigo", campanha.codigoBon)
                    chain(produtosCampanha)

                } else {
                    criarDialogAtivacao(campanha)
                }

            }
        })

        // Type "X" cards replace the quantity line with the payment value in the primary color and
        // relabel the button to show products; other types keep a grey quantity line and the
        // activate label.
        if(campanha.tipoCampanha == "X"){
            holder.itemView.findViewById<TextView>(R.id.valorItensCampanhaZ).text = getString(R.string.txt_oportunidade_valor_itens, campanha.valorPedido)

            holder.itemView.findViewById<TextView>(R.id.valorDescontoCampanhaZ).text = getString(R.string.txt_oportunidade_valor_desconto, campanha.quantPedBoni, campanha.percentualBoni, "%")

            holder.itemView.findViewById<TextView>(R.id.quantidade_pedido).text = getString(R.string.txt_oportunidade_valor_pagamento, campanha.quantPedVend)
            holder.itemView.findViewById<TextView>(R.id.quantidade_pedido).setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary))

            holder.itemView.findViewById<View>(R.id.imageView2).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.relativeLayoutBarra).visibility = View.GONE

            holder.itemView.findViewById<Button>(R.id.button_ativar).text = getString(R.string.txt_oportunidade_verprodutos_label)

        }else{

            holder.itemView.findViewById<TextView>(R.id.quantidade_pedido).setTextColor(Color.GRAY)
            holder.itemView.findViewById<Button>(R.id.button_ativar).text = getString(R.string.txt_oportunidade_ativaroferta_label)

        }
    }

    /**
     * Back always switches the parent tab host to tab index 3; a parent of another type throws
     * ClassCastException.
     */
    override fun onBackPressed() {
        val parent = parentFragment as BaseTabHostFragment
        parent.selectTab(3)
    }

    override fun afterOnbackPressed(): Boolean {
        // Returns the opposite of the base class result.
        return !super.afterOnbackPressed()
    }

    /**
     * Filter choices map each label to a full listing query; each one selects codigoBon so
     * rendering keeps working.
     */
    override fun onReady() {
        val options = HashMap<String, String>()
        options["Todos"] = "SELECT codigoBon FROM CampanhaAtivada"
        options["Desconto"] = "SELECT codigoBon FROM CampanhaAtivada where tipoCampanha = 'X'"
        options["Bonificação"] = "SELECT codigoBon FROM CampanhaAtivada where tipoCampanha <> 'X'"


        // One dialog is built here and reused by the floating button each time it is pressed.
        val dialog = FiltroOfertasDialog(context!!, options)
        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface) {
                // On any dismissal the chosen query replaces select, or the default when nothing
                // was chosen, then both reloads run and a toast confirms.
                select = dialog.filtroSelect
                if (select == null) {
                    select = selectDefaultValue
                }
                reloadLocal()
                reloadCollection()
                toast(R.string.campanha_filtro_toast)
            }
        })

        addFloatingButton(
            R.drawable.ic_filtro_white,
            ContextCompat.getColor(context!!, R.color.colorAccent),
            OportunidadeCollectionFragmentOnReadyClosure2(dialog)
        )

        // Icon by notification count: null or more than 2 gives the "3" icon, 0 the plain one, 1
        // and 2 their own icons.
        val pedido = carrinhoCompras!!.pedido
        if(pedido.quantNotificacao != null){
            if(pedido.quantNotificacao != 0){
                if(pedido.quantNotificacao == 1){

                    Log.d(log,"--- um ")
                    icon = R.drawable.ic_notificacoes_1

                } else {
                    if(pedido.quantNotificacao == 2) {

                        Log.d(log,"--- dois ")
                        icon = R.drawable.ic_notificacoes_2

                    }else {

                        icon = R.drawable.ic_notificacoes_3
                    }
                }
            }else{
                Log.d(log,"--- zero ")
                icon = R.drawable.ic_notificacoes
            }
        }else{
            icon = R.drawable.ic_notificacoes_3
        }
        // Handles are stored so aoSelecionarOpcao can tell the two options apart by reference.
        notificacao = adicionarOpcao("Notificação", icon!!)
        codicaoPagamento = adicionarOpcao("Oportunidade: Alterar Condição pagamento", R.drawable.ic_condicao_pagamento_white)


        setMensagem_lista_vazia(getString(R.string.oportunidade_lista_vazia))
    }

    override fun onResume() {
        super.onResume()
        Log.d(log, "--- ON RESUME")
        // Pull-to-refresh is set up again on every resume with a closure holding this fragment.
        setSwipeRefresh(OportunidadeCollectionFragmentOnResumeClosure(this))

    }

    override fun onLoadCollectionException(e: Exception) {
        super.onLoadCollectionException(e)
        // Load errors are shown to the user with the exception message.
        alert(e.message)
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras){
        this.carrinhoCompras = carrinhoCompras
    }

    override fun onItemClick(holder: CollectionItemHolder, itemID: String) {
        super.onItemClick(holder, itemID)

        // The clicked item id is matched against codigoBon; a campaign that no longer exists opens
        // no dialog.
        val campanha = CampanhaAtivada.get("codigoBon = ?", itemID) ?: return // recarregada por outra tela

        val detalhes = Dialog(context!!)

        // Retorna a View referente ao layout de detalhes
        val layout = View.inflate(context, R.layout.dialog_detalhes_campanha, null)

        detalhes.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Pega o campo codigo e seta o valor fixo concatenado com a codigo
        val txtCodigo = layout.findViewById<View>(R.id.codigo_txt) as TextView
        txtCodigo.text = getString(R.string.txt_oportunidade_codigo, campanha.codigoBon)


        (layout.findViewById<View>(R.id.titulo) as TextView).text =
            campanha.descricao

        val txtData = layout.findViewById<View>(R.id.data) as TextView
        // Both dates go through formatarData, so each must be non-null and at least eight
        // characters long.
        txtData.text = getString(R.string.txt_oportunidade_data, formatarData(campanha.dataInicio!!), formatarData(campanha.dataFinal!!))



        val obs = layout.findViewById<View>(R.id.observacoes) as TextView
        // The limit note shows quantLimite and is hidden for type "X".
        obs.text = getString(R.string.txt_oportunidade_observacoes, campanha.quantLimite)

        if(campanha.tipoCampanha == "X"){
            layout.findViewById<View>(R.id.observacoes).visibility = View.GONE
        }

        // Builds the description by type; "Q", "X" and "V" list descricaoItem split on commas with
        // trailing empty pieces dropped, so "A,B," becomes A and B, one per line.
        when (campanha.tipoCampanha) {
            "P" -> (layout.findViewById<View>(R.id.descricao) as TextView).text =
                getString(
                    R.string.txt_oportunidade_descricao,
                    campanha.totalBoni, campanha.codProdBon, campanha.descricaoProd
                )
            "Q" -> {
                var txtDescricao = "Na compra de  "+ campanha.minimoVenda + " unidades de: \n\n"
                val itemCampanha = campanha.descricaoItem?.split(",")?.dropLastWhile { it.isEmpty() }?.toTypedArray()


                // forEach returns Unit, not null, so the run block adds its single newline only
                // when descricaoItem is null.
                itemCampanha?.forEach {item ->
                    txtDescricao += item + "\n"
                }?: run{
                    txtDescricao += "\n"
                }

                // An empty codProdBon omits the product code and the word "unidades" from the
                // bonus sentence.
                txtDescricao += if (campanha.codProdBon == "") {
                    "\n\nGanhe " + campanha.totalBoni + " " + campanha.descricaoProd + "."
                } else {
                    "\n\nGanhe " + campanha.totalBoni + " unidades de " + campanha.codProdBon+ " " +  campanha.descricaoProd + "."
                }

                (layout.findViewById<View>(R.id.descricao) as TextView).text = txtDescricao
            }
            "X" -> {
                var txtDescricao = "" + campanha.descricaoAtiv +"\n\n"
                val itemCampanha = campanha.descricaoItem?.split(",")?.dropLastWhile { it.isEmpty() }?.toTypedArray()


                itemCampanha?.forEach {item ->
                    txtDescricao += item + "\n"
                }?: run{
                    txtDescricao += "\n"
                }

                txtDescricao += if (campanha.codProdBon == "") {
                    "\n\nGanhe " + campanha.totalBoni + " " + campanha.descricaoProd + "."
                } else {
                    "\n\nGanhe " + campanha.totalBoni + " unidades de " + campanha.codProdBon + " " + campanha.descricaoProd + "."
                }


                (layout.findViewById<View>(R.id.descricao) as TextView).text = txtDescricao
            }
            "V" -> {
                var txtDescricao = "Nas compras com valor acima de R$ "+ campanha.minimoVenda + " dos produtos: \n\n"
                val itemCampanha = campanha.descricaoItem?.split(",")?.dropLastWhile { it.isEmpty() }?.toTypedArray()


                itemCampanha?.forEach {item ->
                    txtDescricao += item + "\n"
                }?: run{
                    txtDescricao += "\n"
                }

                // Unlike "Q" and "X", the value-based text ends without a period.
                txtDescricao += if (campanha.codProdBon == "") {
                    "\n\nGanhe " + campanha.totalBoni + " " + campanha.descricaoProd
                } else {
                    "\n\nGanhe " + campanha.totalBoni + " unidades de " + campanha.codProdBon + " " + campanha.descricaoProd
                }


                (layout.findViewById<View>(R.id.descricao) as TextView).text = txtDescricao
            }
            else -> (layout.findViewById<View>(R.id.descricao) as TextView).text =
                getString(
                    R.string.txt_oportunidade_descricao,
                    campanha.totalBoni, campanha.codProdBon, campanha.descricaoProd
                )
        }
        val fechar = layout.findViewById<View>(R.id.id_btn_fechar)
        // The close button's listener object is built around this dialog.
        fechar.setOnClickListener(OportunidadeCollectionFragmentOnItemClickClosure4(detalhes))

        detalhes.setContentView(layout)
        detalhes.show()
    }

    override fun aoSelecionarOpcao(opcao: OpcaoItem) {
        super.aoSelecionarOpcao(opcao)
        // Options are matched by reference: notification opens the home tab host, the payment
        // option opens the payment info dialog.
        if (opcao === notificacao) {
            chain(HomeTabHost())
        } else if (opcao === codicaoPagamento) {
            // The payment dialog cannot be cancelled by back, and its dismiss listener object gets
            // both this fragment and the dialog.
            val dialog = InformacoesPagamentoDialog(context!!, carrinhoCompras!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setOnDismissListener(OportunidadeCollectionFragmentAoSelecionarOpcaoClosure(this, dialog))
            dialog.show()
        }
    }

    /**
     * Opens a fixed-size activation dialog where the user raises or lowers a unit count, shown
     * with totals when the campaign is automatic.
     */
    private fun criarDialogAtivacao(campanha: CampanhaAtivada){

        val detalhes = Dialog(context!!)

        detalhes.requestWindowFeature(Window.FEATURE_NO_TITLE)

        detalhes.setCancelable(false)

        // Dialog size is 90% of the screen, e.g. 1080x1920 gives 972x1728.
        val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
        val height = (resources.displayMetrics.heightPixels * 0.90).toInt()
        detalhes.window!!.setLayout(width, height)
        // Retorna a View referente ao layout de detalhes
        val layout = View.inflate(context, R.layout.dialog_ativar_campanha, null)


        val less = layout.findViewById<View>(R.id.btn_remover_camp) as ImageView
        val add = layout.findViewById<View>(R.id.btn_adcionar_camp) as ImageView
        val quant = layout.findViewById<View>(R.id.txt_quant_camp) as TextView
        val valorBonificacao = layout.findViewById<View>(R.id.txtValorBonificacao) as TextView
        val valorVenda = layout.findViewById<View>(R.id.txtValorVenda) as TextView
        val filtro = layout.findViewById<View>(R.id.chkFiltroCarrinho) as CheckBox

        (layout.findViewById<View>(R.id.txt_titulo) as TextView).text =
            campanha.descricao

        Log.d(log, "--- automático "+campanha.automatico!!)
        Log.d(log, "--- vlr bonificação "+campanha.valorBonificacao!!)
        Log.d(log, "--- vlr venda "+campanha.valorVenda!!)
        // The cart filter checkbox starts checked; the starting quantity comes from selecionada
        // and must parse as an integer, because every later step calls toInt().
        filtro.isChecked = true
        quant.text = campanha.selecionada
        // Automatic campaigns show totals adjusted by the order's payment condition; otherwise
        // both value fields and their labels are hidden.
        if(campanha.automatico!!){

            val pedido = carrinhoCompras!!.pedido

            //Recuperar o valor do acréscimo de desconto de acordo com a condição salva no banco........
            val condicao = CondicaoPagamento.get("codigo=?", pedido.condicaoPagamento_codigo)
            // With no matching condition the adjustment is zero; a percentual_acrescimo_desconto
            // of 5 becomes 0.05, so a unit value of 10.0 becomes 10.5.
            var percentual = 0.0
            if (condicao != null)
                percentual = condicao.percentual_acrescimo_desconto!!.toDouble()
            percentual /= 100


            var valorBonificacaoTotal = campanha.valorBonificacao!! + campanha.valorBonificacao!! * percentual
            valorBonificacaoTotal = Financier.round2d(valorBonificacaoTotal)

            var valorVendaTotal = campanha.valorVenda!! + campanha.valorVenda!! * percentual
            valorVendaTotal = Financier.round2d(valorVendaTotal)

            // Totals are the unit value times the quantity, rounded to two decimals: 3 units at
            // 10.5 gives 31.5.
            valorBonificacao.text =   Financier.round2d(quant.text.toString().toInt() * valorBonificacaoTotal).toString()

            valorVenda.text =  Financier.round2d(quant.text.toString().toInt() * valorVendaTotal).toString()
            // The checkbox is hidden for automatic campaigns and visible for the rest.
            filtro.visibility = View.GONE
        } else{
            layout.findViewById<View>(R.id.txtValorBonificacaoLabel).visibility = View.GONE
            valorBonificacao.visibility = View.GONE

            layout.findViewById<View>(R.id.txtValorVendaLabel).visibility = View.GONE
            valorVenda.visibility = View.GONE


        }

        // Each press reads the payment condition again before recalculating, so totals follow the
        // order's current condition; the count never goes below zero.
        less.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val pedido = carrinhoCompras!!.pedido

                //Recuperar o valor do acréscimo de desconto de acordo com a condição salva no banco........
                val condicao = CondicaoPagamento.get("codigo=?", pedido.condicaoPagamento_codigo)
                var percentual = 0.0
                if (condicao != null)
                    percentual = condicao.percentual_acrescimo_desconto!!.toDouble()
                percentual /= 100


                var valorBonificacaoTotal = campanha.valorBonificacao!! + campanha.valorBonificacao!! * percentual
                valorBonificacaoTotal = Financier.round2d(valorBonificacaoTotal)

                var valorVendaTotal = campanha.valorVenda!! + campanha.valorVenda!! * percentual
                valorVendaTotal = Financier.round2d(valorVendaTotal)


                if (quant.text.toString().toInt() > 0) {
                    quant.text = (quant.text.toString().toInt() - 1).toString()

                    if( campanha.automatico!!){

                        valorBonificacao.text =  Financier.round2d(quant.text.toString().toInt() * valorBonificacaoTotal).toString()

                        valorVenda.text =  Financier.round2d(quant.text.toString().toInt() * valorVendaTotal).toString()
                    }
                }
            }

        })

        // Each press reads the condition again, then refuses to pass quantLimite: with limit 5,
        // going from 4 to 5 is allowed, and pressing again at 5 shows the maximum alert.
        add.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val pedido = carrinhoCompras!!.pedido

                //Recuperar o valor do acréscimo de desconto de acordo com a condição salva no banco........
                val condicao = CondicaoPagamento.get("codigo=?", pedido.condicaoPagamento_codigo)
                var percentual = 0.0
                if (condicao != null)
                    percentual = condicao.percentual_acrescimo_desconto!!.toDouble()
                percentual /= 100


                var valorBonificacaoTotal = campanha.valorBonificacao!! + campanha.valorBonificacao!! * percentual
                valorBonificacaoTotal = Financier.round2d(valorBonificacaoTotal)

                var valorVendaTotal = campanha.valorVenda!! + campanha.valorVenda!! * percentual
                valorVendaTotal = Financier.round2d(valorVendaTotal)

                Log.d(log,"--- LIMITE "+campanha.quantLimite!!.toInt())
                val quantidadeAnterior = quant.text.toString().toInt()
                Log.d(log,"--- quantidadeAnterior "+quantidadeAnterior)
                Log.d(log,"--- próx qtd "+(quantidadeAnterior+1))
                if (quantidadeAnterior + 1 > campanha.quantLimite!!.toInt()) {
                    Log.d(log, "--- excedeu! ")
                    alert("Quantidade Máxima Permitida: " + campanha.quantLimite)
                } else {
                    Log.d(log, "--- não excedeu")

                    quant.text = (quant.text.toString().toInt() + 1).toString()

                    if( campanha.automatico!!){

                        valorBonificacao.text =  Financier.round2d(quant.text.toString().toInt() * valorBonificacaoTotal).toString()

                        valorVenda.text =  Financier.round2d(quant.text.toString().toInt() * valorVendaTotal).toString()
                    }
                }
            }

        })

        val fechar = layout.findViewById<View>(R.id.btn_salvar)
        // Save gets this fragment, the checkbox, the campaign, the quantity view and the dialog;
        // cancel gets only the dialog.
        fechar.setOnClickListener(OportunidadeCollectionFragmentCriarDialogAtivacaoClosure3(this, filtro, campanha, quant, detalhes))

        val cancelar = layout.findViewById<View>(R.id.btn_cancel)
        cancelar.setOnClickListener(OportunidadeCollectionFragmentCriarDialogAtivacaoClosure4(detalhes))

        detalhes.setContentView(layout)
        detalhes.show()

    }




    /**
     * Left empty; filtering here works by replacing the select query from the filter dialog in
     * onReady.
     */
    override fun filtrar(filtro: Filtro, parametros: MutableMap<String, String>, valores: Array<out Any>) {
    }
}
