/*
 * Shows a list of stores in a RecyclerView. Each row gets the store's name, formatted address and
 * phone, plus two click handlers. The map button opens the address in a maps package and falls
 * back to a web search when no activity handles that intent. The share button opens a WhatsApp
 * conversation with the store's number and shows an error dialog if that fails. Stores are only
 * appended, through addItem and addAll, and each append refreshes the whole list.
 */
package sb.exalla.view.adapters

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R
import sb.exalla.extensions.runOnUiThread
import sb.exalla.model.Loja
import sb.exalla.view.viewholders.LojaViewHolder

/**
 * The context formats the address string, starts the map and chat activities and builds the error
 * dialog.
 */
class LojaRecyclerAdapter(private val context: Context) : RecyclerView.Adapter<LojaViewHolder>() {

    /**
     * Backing list that only grows, since nothing here removes or clears entries.
     */
    private val lojaList: ArrayList<Loja> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LojaViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(R.layout.loja_view_holder_layout, parent, false)
        return LojaViewHolder(itemView)
    }

    override fun getItemCount() = lojaList.size

    override fun onBindViewHolder(holder: LojaViewHolder, position: Int) {
        val loja = lojaList[position]
        holder.nomeLoja.text = loja.nome
        holder.enderecoLoja.text = context.getString(
                R.string.loja_viewholder_endereco_numero, loja.endereco, loja.numero)
        holder.telefoneLoja.text = loja.telefone
        holder.mapView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Address parts are interpolated unencoded into the query, e.g. endereco "Rua A",
                // numero "10", cidade "X", estado "SP" gives "geo: 0,0?q=Rua A, 10, X, SP".
                var uri = Uri.parse(
                        "geo: 0,0?q=${loja.endereco}, ${loja.numero}, ${loja.cidade}, ${loja.estado}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Pinning the intent to this package makes startActivity throw
                // ActivityNotFoundException when that app is absent, which is what sends control
                // to the fallback below.
                intent.setPackage("com.google.android.apps.maps")
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    uri = Uri.parse(
                            "https://www.google.com.br/#q=${loja.endereco}, ${loja.cidade}, ${loja.estado}")
                    val unrestrictedIntent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(unrestrictedIntent)
                }
            }
        })
        holder.shareWhatsapp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val contactNumber = "${loja.whatsapp}@s.whatsapp.net"
                val shareIntent = Intent(Intent.ACTION_MAIN)
                shareIntent.component = ComponentName("com.whatsapp",
                        "com.whatsapp.Conversation")
                // This replaces the ACTION_MAIN given in the constructor, so the explicit
                // component receives an ACTION_SEND text intent.
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, "")
                shareIntent.putExtra("jid", contactNumber)
                shareIntent.setPackage("com.whatsapp")
                try {
                    context.startActivity(shareIntent)
                } catch (e: Exception) {
                    AlertDialog.Builder(context, R.style.MaterialDialog)
                            .setMessage(R.string.view_lojafragment_erro_abrir_whatsapp)
                            .setTitle(R.string.error_generic_title)
                            .setNeutralButton(R.string.ok, null)
                            .create().show()
                    e.printStackTrace()
                }
            }
        })
    }

    fun addItem(loja: Loja) {
        // The list change and the notification run together in one runOnUiThread block, so the
        // adapter is notified in the same step that mutates the list.
        runOnUiThread {
            lojaList.add(loja)
            notifyDataSetChanged()
        }
    }

    fun addAll(listaLojas: List<Loja>) {
        runOnUiThread {
            lojaList.addAll(listaLojas)
            notifyDataSetChanged()
        }
    }
}
