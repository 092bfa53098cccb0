/*
 * Dialog that lays out a CampanhaAtivada: code, description, activation period, required quantity,
 * bonus quantity with its product, and the per-client limit. Descriptions of the activating and
 * bonus products are read with Produto.get by product code, and stored dates are reformatted for
 * display. The close button dismisses it.
 */
package sb.exalla.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Locale
import sb.exalla.R
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Produto

class DetalhesOfertaDialog(context: Context, private val campanhaAtivada: CampanhaAtivada) : Dialog(context, R.style.MaterialDialog) {

    /**
     * Output format; dates read by dateParser are shown as day/month/year.
     */
    private val dateFormater = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * Stored campaign dates are compact yyyyMMdd strings.
     */
    private val dateParser = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.detalhes_oferta_dialog_layout)

        findViewById<TextView>(R.id.codigo_oferta).text = context.getString(R.string.codigo_oferta, campanhaAtivada.codigoProdAtiv)
        findViewById<TextView>(R.id.descricao_oferta).text = campanhaAtivada.descricao
        // parse throws ParseException on text that does not match yyyyMMdd; the start and end
        // dates fill the two placeholders in that order.
        findViewById<TextView>(R.id.periodo_ativacao).text = context.getString(R.string.periodo_ativacao_oferta, dateFormater.format(dateParser.parse(campanhaAtivada.dataInicio)!!), dateFormater.format(dateParser.parse(campanhaAtivada.dataFinal)!!))
        findViewById<TextView>(R.id.quant_necessaria_descricao).text = context.getString(R.string.quant_compra_descricao, campanhaAtivada.quantNecessaria.toInt())
        findViewById<TextView>(R.id.prod_ativador).text = Produto.get("codigo = ?", campanhaAtivada.codigoProdAtiv).descricao
        // The bonus quantity and the bonus product's description fill the resource's two
        // placeholders in that order.
        findViewById<TextView>(R.id.quant_boni_descricao).text = context.getString(R.string.prod_boni_quant_descricao, campanhaAtivada.quantPedBoni.toInt(), Produto.get("codigo = ?", campanhaAtivada.codigoProdBoni).descricao)
        findViewById<TextView>(R.id.quant_maxima).text = context.getString(R.string.quant_max_cliente, campanhaAtivada.quantLimite.toInt())

        // Dismissing is the only action; nothing from the campaign is changed.
        findViewById<Button>(R.id.btn_fechar).setOnClickListener {
            this.dismiss()
        }
    }

}
