/*
 * Lists bonus campaigns as cards, built from a SQL query over Campanha rows whose codigoBon is
 * nonzero. Each card shows the title, the product description and a selected quantity with minus
 * and plus buttons. Those buttons save the campaign and set flags on the shared AppContext.
 * Tapping a card opens a details dialog whose wording depends on the campaign type. A menu option
 * opens a payment-condition dialog, which reads the order from the cart, so setCarrinhoCompras
 * must be called before that option is chosen.
 */
package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.TimeoutException
import sb.core.foundation.SBApplication
import sb.core.view.BaseCollectionFragment
import sb.core.view.BaseTabHostFragment
import sb.core.view.OpcaoItem
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.model.Campanha
import sb.exalla.model.CondicaoPagamento

class CampanhaCollection : BaseCollectionFragment() {

    /**
     * Read once when the fragment is built; the click handlers dereference it with !!, so a null
     * here throws on the first quantity change.
     */
    internal var appContext: AppContext? = AppContext.getFirst()

    private var codicaoPagamento: OpcaoItem? = null
    /**
     * Stays null until setCarrinhoCompras runs; aoSelecionarOpcao uses it with !!.
     */
    internal var carrinhoCompras: CarrinhoCompras? = null

    /**
     * Column order matters: onItemRendering reads by position, where index 5 is descricao and
     * index 8 is imagem_url.
     */
    override fun getSelect(): String = "SELECT uid, codigoBon, codigoCli, codprodBon, dataInicio, descricao, " + "descricaoItem, descricaoProd, imagem_url, minimoVenda, orcamento, " + "quantAtivada, quantLimite, tipoCampanha, totalBoni, dataFinal " + "FROM Campanha " +
                "WHERE codigoBon <> 0"

    override fun getItemTemplate(): String = ""

    override fun onInit(savedInstanceState: Bundle?) {
        SBApplication.injectDependencies(this)
        setItemResLayout(R.layout.pedido_campanha_card_item)
        collectionType = BaseCollectionFragment.CollectionType.CARDS
    }

    override fun onResume() {
        super.onResume()
        setSwipeRefresh(CampanhaCollectionOnResumeClosure(this))
    }

    override fun onReady() {
        // The returned OpcaoItem is kept so aoSelecionarOpcao can recognise it by reference
        // identity.
        codicaoPagamento = adicionarOpcao("Campanha: Alterar Condição pagamento",
                R.drawable.ic_condicao_pagamento_white)
        setMensagem_lista_vazia(getString(R.string.campanha_lista_vazia))
    }

    override fun onItemClick(holder: CollectionItemHolder, itemID: String) {
        super.onItemClick(holder, itemID)

        val campanha = Campanha.get(itemID)
        // context!! throws if the fragment is not attached when the item is clicked.
        val dialog = Dialog(context!!)

        val view = View.inflate(context, R.layout.dialog_detalhes_campanha, null)
        (view.findViewById(R.id.codigo_txt) as TextView).text = "Código: " + campanha.codigoBon
        (view.findViewById(R.id.titulo) as TextView).text = campanha.descricao
        (view.findViewById(R.id.data) as TextView).text = "Ativa de: " + this.formatarData(campanha.dataInicio) + " á " + this.formatarData(campanha.dataFinal) + "."
        (view.findViewById(R.id.observacoes) as TextView).text = "Até " + campanha.quantLimite + " por cliente."

        // VALOR treats minimoVenda as a money amount and QUANTIDADE treats it as a unit count;
        // POSITIVACAO and any other type produce identical text.
        when (campanha.tipoCampanha) {
            "VALOR" -> {
                var item = "Nas compras com valor acima de R$ " + campanha.minimoVenda + " dos produtos: \n\n"
                if (campanha.descricaoItem != null) {
                    // Splits the item list on commas and drops only trailing empty pieces, so
                    // "A,B," yields A and B, each on its own line.
                    val itens = (campanha.descricaoItem as String).split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (i in itens) {
                        item += i + "\n"
                    }
                } else {
                    // A null item list leaves only a blank line before the reward text.
                    item += "\n"
                }

                item += "\n\nGanhe " + campanha.totalBoni + " unidades de " + campanha.codProdBon + " " + campanha.descricaoProd
                (view.findViewById(R.id.item) as TextView).text = item
            }

            "QUANTIDADE" -> {
                var item = "Na compra de  " + campanha.minimoVenda + " unidades de: \n\n"
                if (campanha.descricaoItem != null) {
                    val itens = (campanha.descricaoItem as String).split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (i in itens) {
                        item += i + "\n"
                    }
                } else {
                    item += "\n"
                }

                item += "\n\nGanhe " + campanha.totalBoni + " unidades de " + campanha.codProdBon + " " + campanha.descricaoProd + "."
                (view.findViewById(R.id.item) as TextView).text = item
            }

            "POSITIVACAO" -> (view.findViewById(R.id.item) as TextView).text = "Efetue compras e  ganhe " + campanha.totalBoni + " de " + campanha.codProdBon + " " + campanha.descricaoProd

            else -> (view.findViewById(R.id.item) as TextView).text = "Efetue compras e  ganhe " + campanha.totalBoni + " de " + campanha.codProdBon + " " + campanha.descricaoProd
        }

        val btnFechar = view.findViewById<View>(R.id.id_btn_fechar)
        // The listener receives the dialog so the button can act on it.
        btnFechar.setOnClickListener(CampanhaCollectionOnItemClickClosure3(dialog))

        dialog.setContentView(view)
        dialog.show()
    }

    override fun afterOnbackPressed(): Boolean {
        // Returns the opposite of the base class result.
        return !super.afterOnbackPressed()
    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {
        super.onItemRendering(holder, context, cursor)

        val titulo = holder.itemView.findViewById(R.id.id_titulo) as TextView
        // Column 5 is descricao in the query.
        titulo.text = cursor.getString(5)

        val remover = holder.itemView.findViewById(R.id.btn_remover_camp) as ImageView
        val quantidade = holder.itemView.findViewById(R.id.txt_quant_camp) as TextView
        val adicionar = holder.itemView.findViewById(R.id.btn_adcionar_camp) as ImageView

        // The entity is loaded again on every render, and both listeners below capture this
        // instance.
        val campanha = Campanha.get(holder.uid.toString())

        val descricaoProduto = holder.itemView.findViewById(R.id.id_descprod) as TextView
        descricaoProduto.text = campanha.descricaoProd
        quantidade.text = campanha.quantidadeSelecionada

        remover.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The guard checks the entity's value, but the new value is computed from the
                // TextView. Both are set together, so with 3 shown the result is 2, and 0 blocks
                // any further decrease.
                if (Integer.valueOf(campanha.quantidadeSelecionada) > 0) {
                    campanha.quantidadeSelecionada = (Integer.parseInt(quantidade.text.toString()) - 1).toString()
                    campanha.alterado = true
                    campanha.save(false)
                    quantidade.text = campanha.quantidadeSelecionada
                    // Both AppContext flags are raised and persisted after every successful
                    // change.
                    appContext!!.controleTela = true
                    appContext!!.setControleTelaOportunidade(true)
                    appContext!!.save()
                }
            }
        })

        adicionar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The upper bound is quantLimite; with a limit of 5 and 5 selected, the alert is
                // shown and nothing is saved.
                if (Integer.valueOf(campanha.quantidadeSelecionada) < Integer.valueOf(campanha.quantLimite)) {
                    campanha.quantidadeSelecionada = (Integer.parseInt(quantidade.text.toString()) + 1).toString()
                    campanha.alterado = true
                    campanha.save()
                    quantidade.text = campanha.quantidadeSelecionada
                    appContext!!.controleTela = true
                    appContext!!.setControleTelaOportunidade(true)
                    appContext!!.save()
                } else {
                    this@CampanhaCollection.alert("Quantidade Maxima Permitida: " + campanha.quantLimite)
                }
            }
        })

        // Images are centre-cropped to 140 by 140, with a colour placeholder while loading and the
        // campaign drawable on error.
        val options = RequestOptions().centerCrop().override(140, 140).placeholder(ColorDrawable(-0x1)).error(R.drawable.campanha_placeholder)

        // An empty imagem_url is replaced by a fixed address so GlideUrl always gets a non-empty
        // string. The request headers come from the entity loader's autenticarFtp.
        val glideUrl = GlideUrl(if (cursor.getString(8) == "") "http://erro.erro" else cursor.getString(8),
                (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp())

        Glide.with(this).load(glideUrl).apply(options).into(holder.mainImage)
    }

    // Converts a "yyyyMMdd" date into "dd/MM/yyyy"
    private fun formatarData(data: String): String {
        // Takes characters by position, so "12345678" becomes "78/56/1234"; a shorter string
        // throws StringIndexOutOfBoundsException.
        return data.substring(6, 8) + "/" + data.substring(4, 6) + "/" + data.substring(0, 4)
    }

    override fun onEntityLoadError(entities: Array<Class<*>>, e: Exception) {
        super.onEntityLoadError(entities, e)
        // Only timeout and host/service lookup failures show the connection alert; every other
        // error goes only to the base handler.
        if (e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException || e is UnknownServiceException) {
            this.alert(R.string.alert_connectionfail)
        }
    }

    /**
     * Switches the parent tab host to tab 4; the cast throws if the parent fragment is not a
     * BaseTabHostFragment.
     */
    override fun onBackPressed() {
        (parentFragment as BaseTabHostFragment).selectTab(4)
    }

    override fun aoSelecionarOpcao(opcao: OpcaoItem) {
        super.aoSelecionarOpcao(opcao)
        if (opcao === codicaoPagamento) {
            val dialog = Dialog(context!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The dialog cannot be dismissed by back or outside touch, so it closes only through
            // its buttons.
            dialog.setCancelable(false)

            val td = View.inflate(context, R.layout.dialog_alterar_condicao_pagamento, null)

            val spnCondPAgamento = td.findViewById(R.id.spn_cond_pagamento) as Spinner
            val condPagamentos = CondicaoPagamento.list() as ArrayList<CondicaoPagamento>
            val condDecricao = ArrayList<String>()
            // Descriptions are added in list order, so a spinner position matches the same index
            // in condPagamentos.
            for (pag in condPagamentos) {
                condDecricao.add(pag.descricao)
            }

            val adapterSpinner = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, condDecricao)
            spnCondPAgamento.adapter = adapterSpinner

            // Looks up the order's current condition by code. The spinner preselects it by
            // matching description, so duplicate descriptions select the first match.
            val cond = CondicaoPagamento.get("codigo = ? ", carrinhoCompras!!.pedido!!.condicaoPagamento_codigo)
            spnCondPAgamento.setSelection(condDecricao.indexOf(cond!!.descricao))

            (td.findViewById(R.id.btn_salvar) as Button).setOnClickListener(CampanhaCollectionAoSelecionarOpcaoClosure(this, spnCondPAgamento, dialog))

            (td.findViewById(R.id.btn_cancel) as Button).setOnClickListener(CampanhaCollectionAoSelecionarOpcaoClosure2(dialog))

            dialog.setContentView(td)
            dialog.show()
        }

    }

    /**
     * Must be called before the payment-condition option is used.
     */
    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }
}
