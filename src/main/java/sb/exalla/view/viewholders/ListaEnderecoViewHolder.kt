/*
 * Fills one delivery-address row. setItem formats each EnderecoEntrega field through its own
 * string resource and writes it into the matching TextView. The acoes image is public so the
 * owning adapter can attach its own handler, and this holder sets no listeners itself.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R
import sb.exalla.model.EnderecoEntrega

class ListaEnderecoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each lookup uses !!, so a layout that lacks any of these ids throws NullPointerException
     * when the holder is constructed rather than at bind time.
     */
    private val apelido = itemView.findViewById<TextView>(R.id.apelido)!!
    private val cidade = itemView.findViewById<TextView>(R.id.cidade)!!
    private val estado = itemView.findViewById<TextView>(R.id.estado)!!
    private val logradouro = itemView.findViewById<TextView>(R.id.logradouro)!!
    private val numero = itemView.findViewById<TextView>(R.id.numero)!!
    private val bairro = itemView.findViewById<TextView>(R.id.bairro)!!
    val acoes = itemView.findViewById<ImageView>(R.id.actions)!!
    private val complemento = itemView.findViewById<TextView>(R.id.complemento)!!

    fun setItem(enderecoEntrega: EnderecoEntrega) {
        // Each value is passed as a format argument to a label resource, so the label wording and
        // where the value sits within it come from the resources, not from code.
        apelido.text = itemView.context.getString(
            R.string.view_enderecoclientefragment_apelido_label,
            enderecoEntrega.apelido
        )
        cidade.text = itemView.context.getString(
            R.string.view_enderecoclientefragment_cidade_label,
            enderecoEntrega.cidade
        )
        estado.text = itemView.context.getString(
            R.string.view_enderecoclientefragment_estado_label,
            enderecoEntrega.estado
        )
        logradouro.text = itemView.context.getString(
            R.string.view_enderecoclientefragment_logradouro_label,
            enderecoEntrega.logradouro
        )
        numero.text = itemView.context.getString(
            R.string.view_enderecoclientefragment_numero_label,
            enderecoEntrega.numero
        )
        complemento.text = itemView.context.getString(
            R.string.view_enderecoclientefragment_complemento_label,
            enderecoEntrega.complemento
        )
        bairro.text = itemView.context.getString(
            R.string.view_enderecoclientefragment_bairro_label,
            enderecoEntrega.bairro
        )
    }
}
