/*
 * Shows the detail screen for a publication passed in the arguments as a Dica, Curso or
 * Publicacao, and lets the user favorite or share it. onCreateView builds an image pager from the
 * main URL plus the gallery, starts a video for non-image items, fills in the text and logs a view
 * event. onViewCreated then wires up the related-products area, the cart button, the favorite
 * toggle and sharing. Before API 29, sharing needs write permission, and a granted permission
 * result runs compartilhar again. Favorite state is read from Favorito storage at setup and again
 * on each toggle.
 */
package sb.exalla.view.publicacoes.detalhes

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.model.Cliente
import sb.exalla.model.Curso
import sb.exalla.model.Dica
import sb.exalla.model.Favorito
import sb.exalla.model.Publicacao
import sb.exalla.utils.PublicacaoUtils
import sb.exalla.view.BaseFragment
import sb.exalla.view.adapters.VisualizadorImagensAdapter
import sb.exalla.view.pedido.PedidoControleDeAbertura

class PublicacaoViewFragment : BaseFragment() {
    /**
     * Assigned once in onCreateView and read with !! everywhere else, so every later method relies
     * on onCreateView having run first. It is only ever passed to PublicacaoUtils accessors.
     */
    internal var publicacao: Serializable? = null
    /**
     * Request code sent by writePermission and matched in onRequestPermissionsResult to tell this
     * fragment's request apart from others.
     */
    private val MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 2345

    private var leftNav: ImageButton? = null
    private var rigthNav: ImageButton? = null
    private var cliente: Cliente? = null
    private var carrinhoCompras: CarrinhoCompras? = null
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v: View = LayoutInflater.from(context)
            .inflate(R.layout.publicacao_view, container, false)
        SBApplication.injectDependencies(this)
        // All three branches read the same argument and differ only in the cast. A value of any
        // other type, or a missing one, reaches the Publicacao cast and throws.
        publicacao = when (requireArguments().getSerializable("publicacao")) {
            is Dica -> requireArguments().getSerializable("publicacao") as Dica
            is Curso -> requireArguments().getSerializable("publicacao") as Curso
            else -> requireArguments().getSerializable("publicacao") as Publicacao
        }
        leftNav = v.findViewById(R.id.bt_nav_left)
        rigthNav = v.findViewById(R.id.bt_nav_right)

        // The pager list always starts with the main URL. The gallery is appended only when its
        // size is not 1: a gallery of 3 gives 4 pages, while a gallery of 1 or 0 gives a single
        // page.
        val item = PublicacaoUtils.getGaleria(publicacao!!)
        val lista = arrayListOf<String>()
        lista.add(PublicacaoUtils.getUrl(publicacao!!))
        if (item.size != 1) {
            lista.addAll(item)
        }

        val viewPager = v.findViewById<ViewPager>(R.id.view_pager)
        val indicator = v.findViewById<SmartTabLayout>(R.id.indicator)
        // With only one page, the indicator and both arrows would do nothing, so they are hidden.
        if (lista.size == 1) {
            hide(indicator)
            hide(leftNav)
            hide(rigthNav)
        }
        viewPager.adapter = VisualizadorImagensAdapter(requireContext(), lista)

        // The indicator is bound after the adapter is set because it reads its pages from the
        // pager's adapter.
        indicator.setViewPager(viewPager)

        // Each arrow gets its own listener object, both built around the same pager.
        leftNav?.setOnClickListener(PublicacaoViewFragmentOnCreateViewClosure(viewPager))
        rigthNav?.setOnClickListener(PublicacaoViewFragmentOnCreateViewClosure2(viewPager))
        //Inicialização do video view
        if (!PublicacaoUtils.publicacaoImagem(publicacao!!)) {
            // The video URI comes from the separate "url" argument, not from the publication, so
            // that argument must be present for non-image items. showNext switches the switcher
            // away from its first child before playback starts.
            val videoView = v.findViewById<VideoView>(R.id.video)
            val viewSwitcher = v.findViewById<ViewSwitcher>(R.id.view_switcher)
            val mediaController = MediaController(context)
            mediaController.setAnchorView(videoView)
            viewSwitcher.showNext()
            videoView.setVideoURI(Uri.parse(requireArguments().getString("url")))
            videoView.setMediaController(mediaController)
            videoView.start()
        }
        //Configuração de fontes
        v.findViewById<TextView>(R.id.publicacao_view_header)
            .typeface =
            Typeface.createFromAsset(requireActivity().assets, "fonts/montserrat.ttf")
        v.findViewById<TextView>(R.id.publicacao_view_subtitulo)
            .typeface =
            Typeface.createFromAsset(requireActivity().assets, "fonts/montserrat.ttf")
        v.findViewById<TextView>(R.id.publicacao_view_content)
            .typeface =
            Typeface.createFromAsset(requireActivity().assets, "fonts/montserrat.ttf")
        v.findViewById<TextView>(R.id.id_nome_autor)
            .typeface =
            Typeface.createFromAsset(requireActivity().assets, "fonts/montserrat.ttf")
        //Configuraçaõ do conteúdo
        v.findViewById<TextView>(R.id.publicacao_view_header)
            .text = html("<b>%0%</b>", PublicacaoUtils.getTitulo(publicacao!!))
        // The author name gets a font above but is then hidden, so it never shows.
        v.findViewById<View>(R.id.id_nome_autor).visibility = View.GONE
        v.findViewById<TextView>(R.id.publicacao_view_subtitulo)
            .text = html("<b>%0%</b>", PublicacaoUtils.getSubtitulo(publicacao!!))
        // Every "<br />" tag is stripped from the content before it is wrapped in a justified
        // paragraph and rendered.
        var temp: String = PublicacaoUtils.getConteudo(publicacao!!)
        while (temp.contains("<br />")) {
            temp = temp.replace("<br />", "")
        }
        v.findViewById<TextView>(R.id.publicacao_view_content)
            .text = html("<html><body><p align=\\\"justify\\\">$temp</p></body></html>")
        // The heart container is always hidden on this screen; favoriting uses id_img_favoritar
        // instead.
        v.findViewById<View>(R.id.llHeart).visibility = View.GONE

        // Records a view event tagged 'v' on the IO dispatcher. Integer.valueOf throws
        // NumberFormatException if the id is not numeric.
        adicionarPageView(
                Integer.valueOf(PublicacaoUtils.getId(publicacao!!)),
                'v',
                PublicacaoUtils.getTipo(publicacao!!)
        )
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up once here only to pick the starting icon; favoritar queries again on each tap,
        // so the two never drift apart.
        val favorito = Favorito.get("Publicacao_id = ?", PublicacaoUtils.getId(publicacao!!))
        // Only the exact string "[]" hides the products container. Any other value, including an
        // empty string, leaves it visible and clickable.
        if (PublicacaoUtils.getProdutosRelacionados(publicacao!!) == "[]") {
            hide(requireView().findViewById<LinearLayout>(R.id.produtos_publicacao_container))
        } else {
            requireView().findViewById<LinearLayout>(R.id.produtos_publicacao_container)
                .setOnClickListener(
                        PublicacaoViewFragmentOnViewCreatedClosure(
                                this
                        )
                )
        }
        cliente = getLoggedClient()
        // The cart shortcut is added only when a logged-in client exists; otherwise no floating
        // button is created.
        if (cliente != null) {
            addFloatingButton(
                    R.drawable.ic_carrinho_novo,
                    ContextCompat.getColor(requireContext(), R.color.textColorSecondary),
                    object : View.OnClickListener {
                        override fun onClick(it: View?) {
                            changeFragment(PedidoControleDeAbertura())
                        }
                    })
        }
        if (favorito == null) {
            view.findViewById<ImageView>(R.id.id_img_favoritar)
                .setImageResource(R.drawable.ic_favoritar)
        } else {
            view.findViewById<ImageView>(R.id.id_img_favoritar)
                .setImageResource(R.drawable.ic_favoritado)
        }
        view.findViewById<View>(R.id.id_img_favoritar)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    favoritar()
                }
            })
        view.findViewById<View>(R.id.id_img_share)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    compartilhar()
                }
            })
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Request codes other than this fragment's own are ignored. A denied or cancelled request
        // (empty grantResults) just returns without sharing.
        when (requestCode) {
            MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    compartilhar()
                }
                return
            }
        }
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the asynchronous
     * request and returns false, and the actual share happens later in onRequestPermissionsResult.
     */
    private fun writePermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE
            )
            return false
        }
        return true
    }

    /**
     * Returns null when the view is missing or its drawable is not a BitmapDrawable, for example
     * while an image has not been set yet.
     */
    private fun getLocalBitmapUri(imageView: ImageView?): Uri? {
        // Extract Bitmap from ImageView drawable
        val drawable = imageView?.drawable
        var bmp: Bitmap? = null
        if (drawable is BitmapDrawable) {
            bmp = imageView!!.drawable.let {
                (it as BitmapDrawable).bitmap
            }
        } else {
            return null
        }
        // Store image to default external storage directory
        var bmpUri: Uri? = null
        try {
            // From API 29 (Q) the image is written through MediaStore into a relative DCIM folder.
            // Older versions write a file to the public Downloads directory instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentResolver = context?.contentResolver
                val values = ContentValues()
                values.put(
                        MediaStore.Images.Media.DISPLAY_NAME,
                        "share_image_" + System.currentTimeMillis()
                )
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/ExampleShare")
                // insert can return null, in which case nothing is written and null is returned.
                // If writing fails after the insert, the IOException is logged and the already
                // inserted URI is still returned.
                bmpUri = contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                // Write the bitmap into the new media entry
                bmpUri?.let { uri ->
                    contentResolver?.openOutputStream(uri)?.use {
                        bmp?.compress(Bitmap.CompressFormat.JPEG, 90, it)
                    }
                }
            } else {
                val file =
                    File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            "share_image_" + System.currentTimeMillis() + ".jpg"
                    )
                val out = FileOutputStream(file)
                bmp?.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.close()

                // The authority is the package name plus ".provider", so a FileProvider with
                // exactly that authority must be declared. Otherwise this throws
                // IllegalArgumentException, which compartilhar swallows.
                bmpUri = FileProvider.getUriForFile(
                        requireActivity(),
                        SBApplication.getContext().packageName + ".provider",
                        file
                )
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bmpUri

    }

    /**
     * Builds a send intent from the publication's subtitle, the first image's bitmap and the
     * content text. Below API 29 it stops if permission is missing and is called again after a
     * grant.
     */
    private fun compartilhar() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.putExtra(
                Intent.EXTRA_SUBJECT, PublicacaoUtils.getSubtitulo(publicacao!!)
        );

        // Because of short-circuiting, writePermission is only called, and permission only
        // requested, below API 29.
        if (Build.VERSION.SDK_INT >= 29 || writePermission()) {
            // Any failure while preparing the image is swallowed, so the chooser still opens with
            // just the text and subject.
            try {
                intent.putExtra(
                        Intent.EXTRA_STREAM,
                    getLocalBitmapUri(view?.findViewById<ImageView>(R.id.publicacao_view_img))
                )
            }catch (e:Exception){}
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    PublicacaoUtils.getConteudo(publicacao!!)
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, resources.getString(R.string.app_name)));
        }
    }

    /**
     * Toggles the favorite. An existing row is deleted; otherwise a new row is built from the
     * publication's fields and saved. Only adding a favorite logs an 'f' event.
     */
    private fun favoritar() {
        var favorito: Favorito? = null
        favorito = Favorito.get("Publicacao_id = ?", PublicacaoUtils.getId(publicacao!!))
        if (favorito == null) {
            favorito = Favorito()
            favorito.setPublicacao_id(PublicacaoUtils.getId(publicacao!!))
            favorito.setTipo(PublicacaoUtils.getTipo(publicacao!!))
            favorito.setConteudo(PublicacaoUtils.getConteudo(publicacao!!))
            favorito.setTitulo(PublicacaoUtils.getTitulo(publicacao!!))
            favorito.setData_inicial(PublicacaoUtils.getDataInicial(publicacao!!))
            favorito.setData_final(PublicacaoUtils.getDataFinal(publicacao!!))
            favorito.setSubtitulo(PublicacaoUtils.getSubtitulo(publicacao!!))
            favorito.setUrlImagem(
                PublicacaoUtils.getUrl(publicacao!!)
            )
            favorito.save()

            (view?.findViewById(R.id.id_img_favoritar) as ImageView).setImageResource(R.drawable.ic_favoritado)
            adicionarPageView(
                    Integer.valueOf(PublicacaoUtils.getId(publicacao!!)),
                    'f',
                    PublicacaoUtils.getTipo(publicacao!!)
            )
        } else {
            favorito.delete()
            (view?.findViewById(R.id.id_img_favoritar) as ImageView).setImageResource(R.drawable.ic_favoritar)
        }
        // Makes the activity rebuild its options menu after the favorite change.
        requireActivity().invalidateOptionsMenu()
    }

    private fun getLocalBitmapUri(url: String): Uri? {

        // Extract Bitmap from ImageView drawable
        val imageView = ImageView(context)
        try {
            imageView.setImageBitmap(
                    BitmapFactory.decodeFile(
                            toFile(
                                    URL(
                                            url
                                    )
                            ).absolutePath
                    )
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val drawable = imageView.drawable
        var bmp: Bitmap? = null
        bmp = if (drawable is BitmapDrawable) {
            (imageView.getDrawable() as BitmapDrawable).getBitmap()
        } else {
            return null
        }
        // Store image to default external storage directory
        var bmpUri: Uri? = null
        try {
            val file = File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                    ), "share_image_" + System.currentTimeMillis() + ".jpg"
            )
            // Creates the Downloads directory if it is missing, so that opening the output stream
            // does not fail.
            file.parentFile?.mkdirs()
            val out = FileOutputStream(file)
            bmp!!.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.close()
            bmpUri = Uri.fromFile(file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bmpUri
    }

    /**
     * Runs in lifecycleScope on Dispatchers.IO, so the logging work is cancelled when the
     * fragment's lifecycle ends.
     */
    private fun adicionarPageView(cod: Int, tipo: Char, tipoPublicacao: String) {
        lifecycleScope.launch(
                Dispatchers.IO,
                block = PublicacaoViewFragmentAdicionarPageViewClosure(cod, tipo, tipoPublicacao)
        )
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }


}
