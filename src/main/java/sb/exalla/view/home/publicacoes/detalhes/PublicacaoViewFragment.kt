/*
 * Shows one publication: an image gallery, title, subtitle and body text, plus buttons to favorite
 * it, share it and, for a logged-in user, start an order. onCreateView loads the Publicacao named
 * by the "uid" argument and fills the views; onViewCreated wires the buttons, so publicacao must
 * already be loaded when it runs. Viewing, sharing and newly favoriting each record an interaction
 * through adicionarPageView. The cart button runs abrirPedido, which checks the server and then
 * either goes to the clients menu or builds a new order in iniciarNovoPedido and opens
 * PedidoTabHostFragment.
 */
package sb.exalla.view.home.publicacoes.detalhes

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.ogaclejapan.smarttablayout.SmartTabLayout

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import sb.core.auth.AuthHandler
import sb.core.data.DataNode
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseFragment
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.model.Campanha
import sb.exalla.model.Cliente
import sb.exalla.model.Cliente_financeiro
import sb.exalla.model.CondicaoPagamento
import sb.exalla.model.Favorito
import sb.exalla.model.FormaPagamento
import sb.exalla.model.Grupo
import sb.exalla.model.Publicacao
import sb.exalla.model.SubGrupo
import sb.exalla.view.adapters.VisualizadorImagensAdapter
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.pedido.PedidoTabHostFragment

class PublicacaoViewFragment : BaseFragment() {

    /**
     * Log tag, the class's simple name.
     */
    private val LOG = PublicacaoViewFragment::class.java.simpleName

    /**
     * The two setters are the only code here that assigns carrinhoCompras and authHandler; both
     * are later dereferenced with !!, so they must be set before the views are created.
     */
    private var carrinhoCompras: CarrinhoCompras?= null
    private var authHandler: ExallaAuthHandler?= null
    /**
     * Set only in onViewCreated when a user is logged in; the order flow that reads it is
     * reachable only from the button added in that same branch.
     */
    private var cliente: Cliente?= null
    private var leftNav: ImageButton?=null
    private var rigthNav: ImageButton?=null

    private var publicacao: Publicacao?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View? {

        val view = LayoutInflater.from(context).inflate(R.layout.publicacao_view, container, false)

        SBApplication.injectDependencies(this)

        // Throws if the fragment was created without arguments.
        val uid = arguments!!.getString("uid")

        publicacao = Publicacao.get(uid)

        // Recuperando os botoes de navegacao por entre as imagens da galeria
        leftNav =  view.findViewById(R.id.left_nav)
        rigthNav = view.findViewById(R.id.right_nav)

        // Trailing empty pieces are dropped, so "a.jpg,b.jpg," gives ["a.jpg","b.jpg"], and an
        // empty galeria gives an empty array.
        val arrGaleria: Array<String> = publicacao!!.galeria!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The main image is always the first page of the pager.
        var galeria: ArrayList<String> = arrayListOf<String>(publicacao!!.urlImagem)

        // Only arrays whose size is not 1 are appended: with ["a.jpg","b.jpg"] the pager shows
        // urlImagem, a.jpg, b.jpg; with a one-entry galeria or an empty one it shows only
        // urlImagem.
        if(arrGaleria.size != 1){
            galeria.addAll(listOf<String>(*arrGaleria))
        }

        val mViewPager: ViewPager = view.findViewById(R.id.viwer_page)
        val mIndicator: SmartTabLayout = view.findViewById(R.id.indicator)

        // With a single page the tab indicator and arrow buttons would have nowhere to move, so
        // they are hidden.
        if(galeria.size == 1)
        {
            mIndicator.visibility = View.GONE
            leftNav!!.visibility = View.GONE
            rigthNav!!.visibility = View.GONE
        }
        
        mViewPager.adapter = VisualizadorImagensAdapter(context!!, galeria)
        mIndicator.setViewPager(mViewPager)

        // Each arrow shifts the pager by one page from the current index.
        leftNav!!.setOnClickListener { mViewPager.currentItem = mViewPager.currentItem - 1 }
        rigthNav!!.setOnClickListener { mViewPager.currentItem = mViewPager.currentItem + 1 }

        var viewAux = view.findViewById<TextView>(R.id.publicacao_view_header)
        // The same font asset is loaded again for each of the four text views.
        viewAux.typeface = Typeface.createFromAsset(activity!!.assets,"fonts/montserrat.ttf")
        viewAux = view.findViewById(R.id.publicacao_view_subtitulo)
        viewAux.typeface = Typeface.createFromAsset(activity!!.assets,"fonts/montserrat.ttf")
        viewAux = view.findViewById(R.id.publicacao_view_content)
        viewAux.typeface = Typeface.createFromAsset(activity!!.assets,"fonts/montserrat.ttf")
        viewAux = view.findViewById(R.id.id_nome_autor)
        viewAux.typeface = Typeface.createFromAsset(activity!!.assets,"fonts/montserrat.ttf")

        view.findViewById<TextView>(R.id.publicacao_view_header).text = html("<b>%0%</b>", publicacao!!.titulo)
        view.findViewById<View>(R.id.id_nome_autor).visibility = View.GONE

        view.findViewById<TextView>(R.id.publicacao_view_subtitulo).text = html("<b>%0%</b>", publicacao!!.subtitulo)

        // Remove todas as quebras de linha "<br />" do conteudo
        var conteudo: String = publicacao!!.conteudo!!
        // One replace removes every current occurrence, but removal can join pieces into a new
        // tag: "<br<br /> />" becomes "<br />" after the first pass, so the loop repeats until
        // none is left.
        if(publicacao!!.conteudo!!.contains("<br />")) {
            conteudo = publicacao!!.conteudo!!.replace("<br />", "")
            while(conteudo.contains("<br />")){
                conteudo = conteudo.replace("<br />", "")
            }
        }

        view.findViewById<TextView>(R.id.publicacao_view_content).text = html("<html><body><p align=\\\"justify\\\">"+ conteudo +"</p></body></html>")
        Log.d(LOG,"--- notificacao ${publicacao!!.tipo}")

        view.findViewById<View>(R.id.llHeart).visibility = View.GONE

        // Records a view ('v') as soon as the content is built.
        adicionarPageView(authHandler, Integer.valueOf(publicacao!!.id), 'v')

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parametros = arrayOf<Any>(publicacao!!.id)
        // A saved Favorito with this publication's id decides which icon the favorite button
        // starts with.
        val favorito = Favorito.get("Publicacao_id = ?",parametros )

        if(authHandler!!.loggedUser != null) {
            // The session must hold a Cliente under "cliente"; the cast fails otherwise.
            cliente = authHandler!!.loggedUser!!.session["cliente"] as Cliente
            addFloatingButton(
                R.drawable.ic_carrinho_novo,
                ContextCompat.getColor(context!!, R.color.textColorSecondary)
            ) { abrirPedido() }
        }

        if(favorito == null)
            view.findViewById<ImageView>(R.id.add_favorito_btn_publicacao).setImageResource(R.mipmap.ic_action_favoritar)
        else
            view.findViewById<ImageView>(R.id.add_favorito_btn_publicacao).setImageResource(R.mipmap.ic_favoritado)

        view.findViewById<View>(R.id.add_favorito_btn_publicacao).setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View?) {
                favoritar()
            }
        })

        view.findViewById<View>(R.id.add_compartilhar_btn_publicacao).setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Sharing is offered only once read access to external storage is granted;
                // otherwise an error alert is shown.
                if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    compartilhar()
                else alert(R.string.err_msg_sem_permissao)
            }
        })
    }

    /**
     * dados is filled on the background thread and read in onUiThread, which runs afterwards.
     */
    internal fun abrirPedido() {
        var dados: DataNode? = null
        runAsync(object: AsyncRunnable(){
            override fun onBackground(dialog: ProgressDialog) {
                dados = ExallaEntityLoader.verificarPedido()
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                try {
                    if (backgroundException == null) {
                        // Only the first nested node is read; a missing node or null result
                        // throws, and the surrounding catch prints it without an alert.
                        val dadosAux = dados!!.nestedNodes[0] as DataNode
                        val status = dadosAux.getAttr("status").bool();
                        // True sends the user to the clients menu; false starts a new order with
                        // the returned payment condition code.
                        if (status) {
                            (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                        }else{
                            val codigoCond = dadosAux.getAttr("codigoCond").str();
                            iniciarNovoPedido(codigoCond)
                        }
                    } else {
                        when (backgroundException) {
                            is TimeoutException, is SocketTimeoutException,
                            is UnknownHostException, is RuntimeException -> {
                                alert(R.string.alert_connectionfail)
                                unchain()
                            }
                            else -> {
                                alert("Erro: ${backgroundException.message}")
                            }
                        }
                    }
                }catch (e: Exception){e.printStackTrace()}
            }
        }
        )
    }

    /**
     * Unlike abrirPedido, failures here only show an alert and do not unchain.
     */
    private fun iniciarNovoPedido(condicaoPagamento: String){
        // iniciar um novo pedido com base na condição de pagamento recebida
        runAsync(object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                // Loads the entity types the order screens need before the cart is touched.
                loadEntity(arrayOf(Campanha::class.java, Grupo::class.java, SubGrupo::class.java,
                    CondicaoPagamento::class.java, FormaPagamento::class.java, Cliente_financeiro::class.java))
                // The cart is reset, the logged-in client is selected, and only then is the pedido
                // read and given the payment condition.
                carrinhoCompras!!.iniciarNovoPedido()
                carrinhoCompras!!.selecionarCliente(cliente!!.uid)
                val pedido = carrinhoCompras!!.pedido
                pedido.condicaoPagamento_codigo = condicaoPagamento


            }
            override fun onUiThread(exception: Exception?) {
                if(exception == null){
                    val bundle = Bundle()
                    // The order screen receives the client's uid under "clienteUID".
                    bundle.putString("clienteUID", cliente!!.uid)
                    val fragment = PedidoTabHostFragment()
                    fragment.arguments = bundle
                    chain(fragment)
                } else when(exception){
                    is TimeoutException, is SocketTimeoutException,
                    is UnknownHostException, is RuntimeException -> alert(R.string.alert_connectionfail)
                    else -> alert("Erro: ${exception.message}")
                }
            }
        })
    }

    fun compartilhar(){
        val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
        sharingIntent.type = "image/*"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, publicacao!!.subtitulo)
        val imageUri: Uri = Uri.parse(publicacao!!.urlImagem)
        try{
            // Any failure while building the image URI is swallowed, so the share still goes out
            // with subject and text but no attachment.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(publicacao!!.urlImagem!!))
        }catch (e: Exception) {}
        // The raw conteudo is shared, including any "<br />" tags that the on-screen copy removed.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, publicacao!!.conteudo)
        // Lets the receiving app read the attached content URI.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.app_name)))
        try{
            // Records a share ('c') after the chooser is launched; an error here is only printed.
            adicionarPageView(authHandler, Integer.valueOf(publicacao!!.id), 'c')
        }catch(e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Toggles the favorite: it checks the database again at click time rather than trusting the
     * icon state.
     */
    fun favoritar(){
        val parametros = arrayOf<Any>(publicacao!!.id)
        val favorito = Favorito.get("Publicacao_id = ?", parametros)
        if(favorito == null) {
            // Se a publicacao atual ainda nao esta salva no bd,
            // ela e salva como favorito
            val newFavorito = Favorito()
            // The favorite is a copy of the publication's fields, so it can be shown without the
            // original Publicacao.
            newFavorito.publicacao_id = publicacao!!.id
            newFavorito.tipo = publicacao!!.tipo
            newFavorito.conteudo = publicacao!!.conteudo
            newFavorito.titulo = publicacao!!.titulo
            newFavorito.data_inicial = publicacao!!.data_inicial
            newFavorito.data_final = publicacao!!.data_final
            newFavorito.subtitulo = publicacao!!.subtitulo
            newFavorito.urlImagem = publicacao!!.urlImagem
            newFavorito.save()
            view!!.findViewById<ImageView>(R.id.add_favorito_btn_publicacao).setImageResource(R.mipmap.ic_favoritado)
            // Only adding a favorite records an interaction ('f'); removing one records nothing.
            adicionarPageView(authHandler, Integer.valueOf(publicacao!!.id), 'f')
        }else {
            favorito.delete()
            view!!.findViewById<ImageView>(R.id.add_favorito_btn_publicacao).setImageResource(R.mipmap.ic_action_favoritar)
        }
        // Makes the activity rebuild its options menu after the change.
        activity!!.invalidateOptionsMenu()
    }

    fun getLocalBitmapUri(url: String): Uri? {
        // A throwaway ImageView holds the decoded image so the BitmapDrawable check below can
        // decide whether a bitmap exists.
        val iview = ImageView(context)
        try {
            val f: File = toFile(URL(url))
            val bmp = BitmapFactory.decodeFile(f.absolutePath)
            iview.setImageBitmap(bmp)
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        if (iview.drawable is BitmapDrawable) {
            val bmp  = (iview.drawable as BitmapDrawable).bitmap
            var bmpUri: Uri? = null
            try {
                // Each share writes a new file in the public Downloads folder, named with the
                // current time in milliseconds.
                val file = File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg")
                file.parentFile.mkdirs()
                val out = FileOutputStream(file)
                // Re-encodes the image as JPEG at quality 90 before handing it to the media store.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.close()
                // insertImage copies the file into MediaStore and returns a content URI string, or
                // null, in which case the result stays null.
                bmpUri = MediaStore.Images.Media.insertImage(iview.context.contentResolver, file.absolutePath, file.name, null)?.let { Uri.parse(it) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Null also results when writing the file throws an IOException.
            return bmpUri
        } else {
            return null
        }
    }

    /**
     * The call runs in the background with no UI-thread override; authHandler must be non-null or
     * the background call throws.
     */
    private fun adicionarPageView(authHandler: AuthHandler?, cod: Int, tipo: Char){
        // Registra a interacao (visualizacao, compartilhamento ou favorito) da publicacao
        runAsync(object : AsyncRunnable() {
            override fun onBackground(dialog: ProgressDialog) {
                ExallaEntityPersister.adicionarPageView(authHandler!!, cod, tipo)
            }
        })

    }

    /**
     * Supplies the cart used by iniciarNovoPedido.
     */
    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    /**
     * Supplies the handler read for the logged-in user and passed to adicionarPageView.
     */
    fun setAuthHandler(authHandler: ExallaAuthHandler) {
        this.authHandler = authHandler
    }
}
