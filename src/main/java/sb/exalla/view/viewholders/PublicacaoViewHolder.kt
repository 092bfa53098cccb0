/*
 * Holds the views of a publication row so an adapter can fill them without repeated lookups, and
 * it does no binding itself. Most views are required, and construction fails with a
 * NullPointerException if the layout lacks one of them. favoritar and compartilhar are nullable,
 * so a layout may omit them and callers must check them first.
 */
package sb.exalla.view.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.recyclerview.widget.RecyclerView
import sb.exalla.R

class PublicacaoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val foto: ImageView = itemView.findViewById<ImageView>(R.id.collection_item_mainimage)!!

    val play: ImageView = itemView.findViewById<ImageView>(R.id.play)!!

    val viewSwitcher: ViewSwitcher = itemView.findViewById<ViewSwitcher>(R.id.media_view_switcher)!!

    val texto: TextView = itemView.findViewById<TextView>(R.id.collection_item_maintext)!!

    val data: TextView = itemView.findViewById<TextView>(R.id.id_data)!!

    val favoritar: ImageView? = itemView.findViewById(R.id.id_img_favoritar)

    val compartilhar: ImageView? = itemView.findViewById(R.id.id_img_share)

    val verProdutosNovidade: LinearLayout = itemView.findViewById<LinearLayout>(R.id.produtos_novidade_container)!!

    val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.collection_item_mainimage_progress)!!

}
