/*
 * Shows publications of one type, taken from the "tipo" argument, as a card list. Each card can
 * mark or unmark the publication as a favourite, share its image and text, and load its picture
 * through Glide with headers from the entity loader. onInit sets the row filter and a
 * swipe-to-refresh handler. Each row is then rendered by looking up its Publicacao by uid, and
 * tapping a card opens the detail fragment. onReady needs authHandler to be set beforehand, and it
 * adds a cart button only for a logged-in user.
 */
package sb.exalla.view.home.publicacoes

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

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
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.Cliente
import sb.exalla.model.Favorito
import sb.exalla.model.Publicacao
import sb.exalla.view.home.publicacoes.detalhes.PublicacaoViewFragment
import sb.exalla.view.menu.MainActivityMenu

/**
 * The cursor passed to onItemRendering is not read; each card re-reads its entity, so rendering
 * costs one Publicacao query and one Favorito query per row.
 */
class PublicacaoBaseCollection : BaseCollectionFragment() {

    /**
     * Taken from the logged user's session in onReady; stays null when nobody is logged in.
     */
    private var cliente: Cliente? = null
    /**
     * Filter value for both the entity loader condition and getSelect; it is set only from the
     * fragment arguments.
     */
    private var tipoPublicacao: String? = null

    override fun onInit(savedInstanceState: Bundle?) {

        // The fragment must be created with an argument bundle; without one the !! throws before
        // anything is set up.
        tipoPublicacao = this.arguments!!.getString("tipo")

        SBApplication.injectDependencies(this)

        setCollectionType(CollectionType.CARDS)
        setItemResLayout(R.layout.publicacao_card_item)

        // The refresh re-applies the same loader filter off the UI thread, then reloads on the UI
        // thread. The swipe animation is stopped on both success and failure, so the spinner never
        // stays on.
        setSwipeRefresh(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                runAsync(object : AsyncRunnable() {
                    override fun onBackground(dialog: ProgressDialog) {
                        setEntityLoaderParams(Publicacao::class.java, "Publicacao.tipo = " + tipoPublicacao!!)
                    }

                    override fun onUiThread(backgroundException: Exception?) {
                        super.onUiThread(backgroundException)
                        if (backgroundException == null) {
                            reloadCollection()
                            stopSwipeAnimator()
                        } else {
                            // On failure the collection is not reloaded; only the exception
                            // message is shown.
                            alert(backgroundException.message)
                            stopSwipeAnimator()
                        }

                    }
                })
            }

        })

        tipoPublicacao = this.arguments!!.getString("tipo")

        // A missing "tipo" entry makes tipoPublicacao null, and the !! throws here.
        setEntityLoaderParams(Publicacao::class.java, "Publicacao.tipo = " + tipoPublicacao!!)

    }

    override fun onItemRendering(holder: CollectionItemHolder, context: Context, cursor: Cursor) {
        // holder.uid identifies the row; a row with no matching Publicacao renders nothing and
        // keeps whatever the recycled view showed.
        val publicacaoAtual = Publicacao.get("uid=?", holder.uid)

        if(publicacaoEhDoTipoBuscado(publicacaoAtual)) {
            val favorito = Favorito.get("Publicacao_id = ?", publicacaoAtual.id)

            holder.itemView.findViewById<TextView>(R.id.collection_item_maintext).text = publicacaoAtual.titulo
            holder.itemView.findViewById<TextView>(R.id.id_data).text = publicacaoAtual.data_inicial
            holder.itemView.findViewById<TextView>(R.id.id_tag).text = publicacaoAtual.tipo

            val imagemFavoritar = holder.itemView.findViewById<ImageView>(R.id.id_img_favoritar)
            // The favourite icon is hidden. Its image and click listener are still set below, so
            // only visibility keeps it from being used.
            imagemFavoritar.visibility = View.GONE

            if (favorito == null) {
                imagemFavoritar.setImageResource(R.mipmap.ic_action_favoritar)
            } else {
                imagemFavoritar.setImageResource(R.mipmap.ic_favoritado)
            }

            imagemFavoritar.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View) {
                    // Queried again at click time rather than reusing the render-time value, so
                    // repeated taps toggle against the stored state.
                    val favorito = Favorito.get("Publicacao_id = ?", publicacaoAtual.id)
                    if (favorito == null) {
                        // Copies every shown field of the publication into the favourite, so it
                        // can be displayed without the original row.
                        val favorito = Favorito()
                        favorito.publicacao_id = publicacaoAtual.id
                        favorito.setTipo(publicacaoAtual.tipo)
                        favorito.setConteudo(publicacaoAtual.conteudo)
                        favorito.setTitulo(publicacaoAtual.titulo)
                        favorito.setData_inicial(publicacaoAtual.data_inicial)
                        favorito.setData_final(publicacaoAtual.data_final)
                        favorito.setSubtitulo(publicacaoAtual.subtitulo)
                        favorito.setUrlImagem(publicacaoAtual.urlImagem)
                        favorito.save(false)

                        imagemFavoritar.setImageResource(R.mipmap.ic_favoritado)
                        Toast.makeText(this@PublicacaoBaseCollection.context, "Adicionado aos Favoritos", Toast.LENGTH_SHORT).show()
                    } else {
                        favorito.delete()

                        imagemFavoritar.setImageResource(R.mipmap.ic_action_favoritar)
                        Toast.makeText(this@PublicacaoBaseCollection.context, "Removido dos Favoritos", Toast.LENGTH_SHORT).show()
                    }

                    // Forces the activity to rebuild its options menu after the favourite set
                    // changes.
                    activity!!.invalidateOptionsMenu()
                }

            })

            holder.itemView.findViewById<ImageView>(R.id.id_img_compartilhar).setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View) {

                    // Only checks the permission; when it is missing the user gets an alert and no
                    // request is made.
                    val permissionCheck = ActivityCompat.checkSelfPermission(this@PublicacaoBaseCollection.context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        alert(R.string.err_msg_sem_permissao)
                    } else {
                        val share = Intent(android.content.Intent.ACTION_SEND)
                        share.setType("image/*")
                        share.putExtra(Intent.EXTRA_SUBJECT, publicacaoAtual.subtitulo);
                        // Shares whatever the card's image view currently shows. This can be null
                        // when the image is not a bitmap or the save failed, and the chooser then
                        // gets no stream.
                        share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(holder.mainImage));
                        share.putExtra(Intent.EXTRA_TEXT, publicacaoAtual.conteudo);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(share, resources.getString(R.string.app_name)))
                    }
                }
            })

            val requestOptions: RequestOptions = RequestOptions()
                    .centerInside()
                    .placeholder(ColorDrawable(Color.WHITE))
                    .error(R.drawable.image_placeholder)

            // An empty URL is swapped for a fixed URL so GlideUrl gets a non-empty string; if that
            // load fails, the error drawable from requestOptions is shown.
            var imagem: String? = if (publicacaoAtual.urlImagem == "") "http://erro.erro" else publicacaoAtual.urlImagem
            Glide.with(this)
                    .load(GlideUrl(imagem, ((SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp())))
                    .listener(object : RequestListener<Drawable> {
                        // Returning false lets Glide still place the drawable into the target; the
                        // listener only hides the progress bar.
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            holder.mainImageProgressBar.visibility = View.GONE
                            return false
                        }

                        // Hiding the bar on failure too keeps the spinner from showing over the
                        // error placeholder.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            holder.mainImageProgressBar.visibility = View.GONE
                            return false
                        }
                    })
                    .apply(requestOptions)
                    .into(holder.mainImage)
        }
    }

    /**
     * Returns null without touching storage unless the view holds a BitmapDrawable.
     */
    private fun getLocalBitmapUri(imageView: ImageView): Uri? {
        val drawable = imageView.drawable
        var bmp: Bitmap? = null

        if (drawable is BitmapDrawable) {
            bmp = (imageView.drawable as BitmapDrawable).bitmap
        } else {
            return null
        }
        var bmpUri: Uri? = null
        try {
            // The name share_image_<millis>.jpg gives a distinct file per share. The files go in
            // the public Downloads folder and are not deleted here.
            val file =  File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg");
            file.parentFile.mkdirs()
            val out = FileOutputStream(file)
            // JPEG at quality 90, overwriting nothing because the name is new.
            bmp!!.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.close()
            // insertImage returns a content URI string or null; the let keeps a null result as a
            // null Uri. An IOException from writing also leaves bmpUri null.
            bmpUri = MediaStore.Images.Media.insertImage(imageView.context.contentResolver, file.absolutePath, file.name, null)?.let { Uri.parse(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bmpUri
    }

    /**
     * The filter is inlined into the SQL text. For tipo a'b the clause becomes where tipo =
     * 'a''b'; a null tipo becomes the text 'null'.
     */
    override fun getSelect(): String {
        // Aspas simples duplicadas para não quebrar o literal SQL
        return "select uid, conteudo, data_final, data_inicial, galeria, id, subtitulo, tipo, titulo, urlImagem from publicacao where tipo = '" + tipoPublicacao?.replace("'", "''") + "'"
    }

    override fun getItemTemplate(): String {
        return "tipo %tipo";
    }

    override fun onReady() {
        // Runs both from the base class and on every resume. The session entry "cliente" must be a
        // Cliente, or the cast throws.
        if(authHandler!!.loggedUser != null) {
            cliente = authHandler!!.loggedUser!!.session["cliente"] as Cliente

            // The cart button goes to the orders menu and requires the host activity to be
            // MainActivityMenu.
            addFloatingButton(
                R.drawable.ic_carrinho_novo,
                ContextCompat.getColor(context!!, R.color.textColorSecondary),
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        (activity as MainActivityMenu) .gotoMenu(MenuFragmentsIntegers.PEDIDOS.menuCode)
                    }
                })
        }
    }

    /**
     * Re-running onReady re-reads the logged user, so a login made elsewhere shows up when the
     * fragment returns.
     */
    override fun onResume() {
        super.onResume()
        onReady()
    }

    // Inverte o retorno da implementação padrão.
    override fun afterOnbackPressed(): Boolean {
        return !super.afterOnbackPressed()
    }

    /**
     * itemID is the row uid; the detail fragment receives it under "uid".
     */
    override fun onItemClick(holder: CollectionItemHolder, itemID: String) {
        super.onItemClick(holder, itemID)

        val publicacao = PublicacaoViewFragment()
        publicacao.arguments = Bundle()
        publicacao.arguments!!.putString("uid", itemID)
        chain(publicacao)
    }


    override fun onLoadCollectionException(e: Exception) {
        super.onLoadCollectionException(e)

        // Only timeout and host or service lookup failures get the connection alert; other load
        // errors are left to the base class.
        if (e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException || e is UnknownServiceException) {
            alert(R.string.alert_connectionfail)
        }
    }

    // Declaração de Propriedades de acesso
    private var authHandler: ExallaAuthHandler? = null

    private var carrinhoCompras: CarrinhoCompras? = null

    private var webserviceClient: RemoteMethodClient? = null

    // Declaração de Métodos de acesso
    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }

    fun setWebserviceClient(webserviceClient: RemoteMethodClient) {
        this.webserviceClient = webserviceClient
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    // Declaração de Métodos Auxiliares
    private fun publicacaoEhDoTipoBuscado(publicacaoAtual: Publicacao?) = publicacaoAtual != null
}
