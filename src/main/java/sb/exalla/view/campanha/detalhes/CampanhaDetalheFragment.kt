/*
 * Builds the detail screen for one Campanha, looked up by the "uid" argument that the list
 * fragment sets. onCreateView inflates the layout and injects dependencies. It then fills the
 * code, title, active period and per-client limit, adds a promotional message chosen by
 * tipoCampanha and starts the image load. onViewCreated runs afterwards and adds the cart button.
 * Start and end dates are stored as eight-character strings and are reformatted by formatarData.
 */
package sb.exalla.view.campanha.detalhes

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions

import sb.core.foundation.SBApplication
import sb.core.view.BaseFragment
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.AppContext
import sb.exalla.model.Campanha
import sb.exalla.model.Cliente
import sb.exalla.view.menu.MainActivityMenu

class CampanhaDetalheFragment: BaseFragment() {

    private var authHandler: ExallaAuthHandler? = null

    private var carrinhoCompras: CarrinhoCompras? = null

    private val LOG = CampanhaDetalheFragment::class.java.simpleName
    private var appContext: AppContext? = null
    private lateinit var cliente: Cliente

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.tela_campanha_completa, container, false)

        appContext = AppContext.getFirst()
        // Injection must run before authHandler is dereferenced below and in onViewCreated.
        SBApplication.injectDependencies(this)

        // Throws if the fragment was created without arguments; CamapanhaBaseColletion.onItemClick
        // supplies them.
        val uid = arguments!!.getString("uid")
        val campanha = Campanha.get(uid)

        // Throws if no user is logged in or if the session holds no Cliente under "cliente".
        cliente = authHandler!!.getLoggedUser()!!.session.get("cliente") as Cliente

        val colItemImg = v.findViewById(R.id.collection_item_mainimage) as ImageView
        val colItemImgProgress = v.findViewById<View>(R.id.collection_item_mainimage_progress)

        val cod = v.findViewById(R.id.codigo_txt) as TextView
        cod.text = "Código: "  + campanha.codigoBon.toString()

        val descricao = v.findViewById(R.id.titulo) as TextView
        descricao.text = campanha.descricao



        val data = v.findViewById(R.id.data) as TextView
        // Both dates go through formatarData, so each must be at least eight characters long.
        val date_inicio : String = formatarData(campanha.dataInicio)
        val date_fim : String = formatarData(campanha.dataFinal)
        data.text = "Ativa de: " + date_inicio + " á " + date_fim + "."

        val observacoes = v.findViewById(R.id.observacoes) as TextView
        observacoes.text = "Até " + campanha.quantLimite.toString() + " por cliente."

        val campanhaMsg = v.findViewById(R.id.campanha_msg) as TextView
        // QUANTIDADE and VALOR list each product from descricaoItem before the bonus line.
        // POSITIVACAO and any other value share a single-sentence message.
        when(campanha.tipoCampanha){
            "QUANTIDADE" -> {   var txt : String
                txt = "Na compra de  " + campanha.minimoVenda.toString()  + " unidades de: \n\n"

                if (campanha.descricaoItem != null){
                    // Splitting "A,B," gives A and B, because trailing empty parts are dropped.
                    // Each product goes on its own line.
                    for (prod in campanha.descricaoItem.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        txt += prod + "\n"

                    }
                }else {
                    // Without descricaoItem only one newline is added, so the bonus line still
                    // follows the header.
                    txt += "\n"
                }
                txt += "\n\nGanhe " + campanha.totalBoni.toString() + " unidades de " + campanha.codProdBon.toString() +
                   " " +  campanha.descricaoProd + "."

                campanhaMsg.setText(txt)
            }
            "POSITIVACAO" ->
                campanhaMsg.text = "Efetue compras e  ganhe " + campanha.totalBoni.toString() + " de " + campanha.codProdBon.toString() +
                        " " +  campanha.descricaoProd
            "VALOR" -> {

         var txt : String
                // Same layout as QUANTIDADE, except that minimoVenda is shown as a minimum
                // purchase value in R$ rather than as a unit count.
                txt = "Nas compras com valor acima de R$ " + campanha.minimoVenda.toString()  + " dos produtos: \n\n"
                if (campanha.descricaoItem != null){
                    for (prod in campanha.descricaoItem.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        txt += prod + "\n"

                    }
                }else {
                    txt += "\n"
                }
                txt += "\n\nGanhe " + campanha.totalBoni.toString() + " unidades de " + campanha.codProdBon.toString() +
                        " " +  campanha.descricaoProd
                campanhaMsg.setText(txt)
            }
            else -> campanhaMsg.text = "Efetue compras e  ganhe " + campanha.totalBoni.toString() + " de " + campanha.codProdBon.toString() +
                  " " +  campanha.descricaoProd
        }


        // Unlike the list cards, no size override is set, so Glide sizes the image to the
        // ImageView before centerCrop.
        val requestOptions = RequestOptions()
                .centerCrop()
                .placeholder(ColorDrawable(Color.WHITE))
                .error(R.drawable.campanha_placeholder)

        Log.d(LOG, "--- camp cod " + campanha.codigoBon)
        Log.d(LOG, "--- url " + campanha.imagem_url)
        // An empty URL is replaced by an unreachable one so Glide falls back to the error image
        Glide.with(this).load(GlideUrl((if (campanha.imagem_url == "") "http://erro.erro"
        else campanha.imagem_url),
                (SBApplication.getIocContainer()["entityLoader"] as ExallaEntityLoader).autenticarFtp()))
                .apply(requestOptions)
                .into(colItemImg)

        return v
    }

    // yyyyMMdd -> dd/MM/yyyy
    private fun formatarData(data: String) : String {
        // Characters 6 to 7 give the day, 4 to 5 the month and 0 to 3 the year. A string shorter
        // than eight characters throws StringIndexOutOfBoundsException.
        return data.substring(6, 8) + "/" + data.substring(4, 6) + "/" + data.substring(0, 4)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button is added after the view exists. Its click needs MainActivityMenu as the host
        // activity, because the cast throws ClassCastException for any other host.
        if (authHandler!!.getLoggedUser() != null) {

            addFloatingButton(R.drawable.ic_carrinho_novo, resources.getColor(R.color.textColorSecondary),
                    object : View.OnClickListener {
                        override fun onClick(v: View) {

                            (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.PEDIDOS.menuCode)
                        }
                    })
        }
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    /**
     * Must be called before onCreateView, which dereferences authHandler with !!.
     */
    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }
}
