/*
 * Shows the publications of one type as a list of cards, and lets the user open, favorite and
 * share each one. onInit reads the "tipo" argument, picks the card layout and sets the entity
 * loader filter, and a swipe refresh sets that filter again off the UI thread and then reloads the
 * list. getSelect supplies the query for the list. onItemRendering fills each card from the
 * Publicacao matching the row's uid, and wires its buttons to Favorito rows and to a share intent.
 * Clicking an item records a page view in the background and shows a dialog whose OK button
 * reloads the list; setAuthHandler must have run before that, since the page-view call
 * dereferences the handler with !!.
 */
package sb.exalla.view.home.publicacoes

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.TimeoutException

import sb.core.foundation.SBApplication
import sb.core.online.RemoteMethodClient
import sb.core.util.AsyncRunnable
import sb.core.view.BaseCollectionFragment
import sb.core.view.util.CollectionItemHolder
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.model.Favorito
import sb.exalla.model.Publicacao

class NotificacaoBaseCollection : BaseCollectionFragment() {

    val LOG = NotificacaoBaseCollection::class.java.simpleName

    /**
     * Publication type used to filter the list. It stays null until onInit reads it from the
     * arguments, and both the loader params and getSelect read it.
     */
    var tipoPublicacao: String? = null
    /**
     * Assigned only through setAuthHandler; onItemClick asserts it is non-null.
     */
    private var authHandler: ExallaAuthHandler? = null
    private var webserviceClient: RemoteMethodClient? = null
    private var carrinhoCompras: CarrinhoCompras? = null

    override fun onInit(savedInstanceState: Bundle?) {
        Log.d(LOG, "--- ON INIT")
        // arguments!! throws if the fragment was created without an arguments bundle.
        tipoPublicacao = arguments!!.getString("tipo")
        SBApplication.injectDependencies(this)
        setCollectionType(BaseCollectionFragment.CollectionType.CARDS)
        setItemResLayout(R.layout.notificacao_card_item)
        setSwipeRefresh(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                // runAsync runs onBackground first and then onUiThread, passing in whatever
                // exception the background step threw, or null.
                runAsync(object : AsyncRunnable() {
                    override fun onBackground(dialog: ProgressDialog) {
                        Log.d(LOG, "--- SWIPE REFRESH LOADER PARAMS")
                        // The type is concatenated as is, so a tipo of AVISO yields the filter
                        // "Publicacao.tipo = AVISO"; tipoPublicacao!! throws if the argument was
                        // missing.
                        setEntityLoaderParams(Publicacao::class.java, "Publicacao.tipo = " + tipoPublicacao!!)
                    }

                    override fun onUiThread(backgroundException: Exception?) {
                        super.onUiThread(backgroundException)
                        if (backgroundException == null) {
                            reloadCollection()

                            // stopSwipeAnimator is called on both branches, so the refresh spinner
                            // stops whether the refresh succeeded or failed.
                            stopSwipeAnimator()
                        } else {
                            backgroundException.printStackTrace()
                            alert(backgroundException.message)

                            stopSwipeAnimator()
                        }
                    }
                })
            }
        })
        tipoPublicacao = arguments!!.getString("tipo")
        Log.d(LOG, "--- INIT ENTITY LOADER PARAMS")
        setEntityLoaderParams(Publicacao::class.java, "Publicacao.tipo = " + tipoPublicacao!!)
    }

    override fun onResume() {
        super.onResume()
        Log.d(LOG, "--- ON RESUME")
        // onReady is empty in this class, so resuming only logs.
        onReady()
    }

    override fun afterOnbackPressed(): Boolean {
        // Returns the opposite of the base class's answer.
        return !super.afterOnbackPressed()
    }

    override fun onVisible() {
        super.onVisible()
        Log.d(LOG, "--- ON VISIBLE")
    }

    protected override fun onReady() {
    }

    protected override fun onItemClick(holder: CollectionItemHolder, itemID: String) {
        super.onItemClick(holder, itemID)
        val publicacao = Publicacao.get(itemID)

        Log.d(LOG, "--- titulo " + publicacao.titulo)
        Log.d(LOG, "--- subtitulo " + publicacao.subtitulo)

        runAsync(object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                // The publication id is converted with Integer.valueOf. A non-numeric id throws
                // NumberFormatException, which is a RuntimeException, so onUiThread shows the
                // connection-failure alert for it.
                ExallaEntityPersister.adicionarPageView(authHandler!!, Integer.valueOf(publicacao.id), 'v')
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                try {
                    Log.d(LOG, "--- backgroundException " + backgroundException!!)
                    // RuntimeException covers any unchecked exception, so only checked exceptions
                    // other than the timeout and host ones reach the "Erro:" branch.
                    if (backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException || backgroundException is RuntimeException) {
                        alert(R.string.alert_connectionfail)
                    } else {
                        alert("Erro: " + backgroundException.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // The dialog opens right away, without waiting for the page-view call. Because it is not
        // cancelable, only the OK button closes it.
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val view = View.inflate(context, R.layout.dialog_notificacao, null)
        val txt_titulo = view.findViewById(R.id.txt_titulo) as TextView
        txt_titulo.text = publicacao.titulo
        val txt_subtitulo = view.findViewById(R.id.txt_subtitulo) as TextView
        txt_subtitulo.text = publicacao.subtitulo
        val btn = view.findViewById(R.id.btn_ok) as Button
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reloads the collection before dismissing, so the list is redrawn once the dialog
                // closes.
                reloadCollection()
                dialog.dismiss()
            }
        })
        dialog.setContentView(view)
        dialog.show()

    }

    protected override fun getItemTemplate(): String {
        return "tipo %tipo"
    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {

        // Each card is looked up again by the holder's uid; if no Publicacao matches, the card is
        // left as it is.
        val publicacaoAtual = Publicacao.get("uid=?", holder.uid)

        if (!publicacaoEhDoTipoBuscado(publicacaoAtual)) return

        val favorito = Favorito.get("Publicacao_id = ?", publicacaoAtual.id)
        holder.itemView.findViewById<TextView>(R.id.collection_item_maintext).text = publicacaoAtual.titulo
        var subtitulo = publicacaoAtual.subtitulo
        // Corta o subtítulo no primeiro espaço a partir do 15º caractere
        if (subtitulo.indexOf(" ", 15) > 0)
            // Example: with "Oferta especial de inverno", the first space at or after index 15 is
            // at index 18, so the card shows "Oferta especial de..."; if there is no such space,
            // the whole subtitle is kept and "..." is still appended.
            subtitulo = subtitulo.substring(0, subtitulo.indexOf(" ", 15))

        holder.itemView.findViewById<TextView>(R.id.collection_item_maintextSubtitulo).text = subtitulo + "..."
        holder.itemView.findViewById<TextView>(R.id.id_data).text = publicacaoAtual.data_inicial
        holder.itemView.findViewById<TextView>(R.id.id_tag).text = publicacaoAtual.tipo

        // The favorite icon is hidden, but its image and click listener are still set below.
        holder.itemView.findViewById<ImageView>(R.id.id_img_favoritar).visibility = View.GONE

        if (favorito == null) {
            holder.itemView.findViewById<ImageView>(R.id.id_img_favoritar).setImageResource(R.mipmap.ic_action_favoritar)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.id_img_favoritar).setImageResource(R.mipmap.ic_favoritado)
        }

        Log.d(LOG, "--- notificação " + publicacaoAtual.titulo)
        // naoLida!! throws if the flag is null, both here and in the check below.
        Log.d(LOG, "--- não lida " + publicacaoAtual.naoLida!!)
        // For unread items, the tag text "Não lida" replaces the type set just above, and the
        // title and subtitle use the primary text colour. Read items get "Lida" and gray text.
        if (publicacaoAtual.naoLida!!) {
            holder.itemView.findViewById<TextView>(R.id.id_tag).text = "Não lida"
            holder.itemView.findViewById<TextView>(R.id.collection_item_maintext).setTextColor(resources.getColor(R.color.textColorPrimary))
            holder.itemView.findViewById<TextView>(R.id.collection_item_maintextSubtitulo).setTextColor(resources.getColor(R.color.textColorPrimary))
            holder.itemView.findViewById<ImageView>(R.id.id_img_tag).setImageResource(R.drawable.ic_tag_preenchido)
        } else {
            holder.itemView.findViewById<TextView>(R.id.id_tag).text = "Lida"
            holder.itemView.findViewById<TextView>(R.id.collection_item_maintext).setTextColor(Color.GRAY)
            holder.itemView.findViewById<TextView>(R.id.collection_item_maintextSubtitulo).setTextColor(Color.GRAY)
            holder.itemView.findViewById<ImageView>(R.id.id_img_tag).setImageResource(R.mipmap.ic_information_tag)
        }

        holder.itemView.findViewById<ImageView>(R.id.id_img_favoritar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The favorite is queried again at click time instead of reusing the value found
                // during rendering, so repeated taps alternate between adding and removing.
                var favorito = Favorito.get("Publicacao_id = ?", publicacaoAtual.id)
                if (favorito == null) {
                    favorito = Favorito()
                    // The favorite copies the publication's fields, so it holds its own copy of
                    // the content.
                    favorito.publicacao_id = publicacaoAtual.id
                    favorito.tipo = publicacaoAtual.tipo
                    favorito.conteudo = publicacaoAtual.conteudo
                    favorito.titulo = publicacaoAtual.titulo
                    favorito.data_inicial = publicacaoAtual.data_inicial
                    favorito.data_final = publicacaoAtual.data_final
                    favorito.subtitulo = publicacaoAtual.subtitulo
                    favorito.urlImagem = publicacaoAtual.urlImagem

                    favorito.save(false)

                    holder.itemView.findViewById<ImageView>(R.id.id_img_favoritar).setImageResource(R.mipmap.ic_favoritado)

                    Toast.makeText(this@NotificacaoBaseCollection.context, "Adicionado aos Favoritos", Toast.LENGTH_SHORT).show()
                } else {

                    favorito.delete()

                    holder.itemView.findViewById<ImageView>(R.id.id_img_favoritar).setImageResource(R.mipmap.ic_action_favoritar)

                    Toast.makeText(this@NotificacaoBaseCollection.context, "Removido dos Favoritos", Toast.LENGTH_SHORT).show()
                }

                // Makes the activity rebuild its options menu after the favorites change.
                activity!!.invalidateOptionsMenu()
            }
        })

        holder.itemView.findViewById<ImageView>(R.id.id_img_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only checks READ_EXTERNAL_STORAGE; when it is denied, the user sees an alert and
                // no permission request is made.
                if (ActivityCompat.checkSelfPermission(this@NotificacaoBaseCollection.context!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    alert(R.string.err_msg_sem_permissao)

                } else {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "image/*"
                    share.putExtra(Intent.EXTRA_SUBJECT, publicacaoAtual.subtitulo)
                    // getLocalBitmapUri can return null, and then the intent carries no usable
                    // stream.
                    share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(holder.mainImage))
                    share.putExtra(Intent.EXTRA_TEXT, publicacaoAtual.conteudo)
                    // Lets the app chosen from the chooser read the content Uri of the copied
                    // image.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    startActivity(Intent.createChooser(share, getResources().getString(R.string.app_name)))
                }
            }
        })

    }

    /**
     * Copies the image view's bitmap to a JPEG at quality 90 in the public Downloads folder,
     * naming it with the current milliseconds, then registers it with MediaStore and returns the
     * resulting content Uri. It returns null when the drawable is not a BitmapDrawable, when an
     * IOException occurs, or when insertImage returns null.
     */
    fun getLocalBitmapUri(imageView: ImageView): Uri? {
        val drawable = imageView.drawable
        var bmpUri: Uri? = null
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap

            try {
                val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg")
                file.parentFile.mkdirs()
                val out = FileOutputStream(file)
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, out)
                // The stream is closed before insertImage, so MediaStore reads a fully written
                // file.
                out.close()

                bmpUri = MediaStore.Images.Media.insertImage(imageView.context.contentResolver, file.absolutePath, file.name, null)?.let { Uri.parse(it) }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return bmpUri
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.d(LOG, "--- USER VISIBLE HINT")
    }

    override fun getSelect(): String {
        // Single quotes in the type are doubled before it is put between quotes: O'K becomes
        // 'O''K'. A null type produces the text null inside the quotes.
        return "select uid, conteudo, data_final, data_inicial, galeria, id, subtitulo, tipo, titulo, urlImagem from publicacao where tipo = '${tipoPublicacao?.replace("'", "''")}'"
    }

    override fun onLoadCollectionException(e: Exception) {
        super.onLoadCollectionException(e)
        // Only these network-related exceptions add the connection-failure alert; every other
        // exception is left to the base class's handling.
        if (e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException || e is UnknownServiceException) {
            alert(R.string.alert_connectionfail)
        }
    }

    private fun publicacaoEhDoTipoBuscado(publicacaoAtual: Publicacao?): Boolean {
        // Returns true for any non-null publication; filtering by type happens in getSelect and
        // the loader params.
        return publicacaoAtual != null
    }

    /**
     * Must be called before any item click, since onItemClick uses the handler with !!.
     */
    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    fun setWebserviceClient(webserviceClient: RemoteMethodClient) {
        this.webserviceClient = webserviceClient
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }
}
