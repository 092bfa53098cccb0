/*
 * Runs the app's main screen with its navigation drawer, adapting both the drawer and the first
 * fragment to whether authHandler reports a logged user. The injected authHandler decides between
 * the logged-user and guest branches, while the client read once from storage fills the drawer
 * header and supplies the photo URL. Photos from Glide, the camera or the gallery go into the
 * header avatar and are also broadcast through SBApplication.dispatchEvent with the same source
 * and showMessage extras. The header views are bound only in onDrawerOpened, so that method must
 * run before photo loading or activity results can use them.
 */
package sb.exalla.view.menu

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import com.google.android.material.navigation.NavigationView
import androidx.core.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.facebook.stetho.Stetho

import sb.core.auth.AuthHandler
import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.NavigatorV4Activity
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.custom.behavior.EnviarItemPedidoBehavior
import sb.exalla.enums.RequestCodes
import sb.exalla.model.Cliente
import sb.exalla.model.Pedido
import sb.exalla.utils.DrawableToBitmap
import sb.exalla.view.cliente.PerfilClienteFragment
import sb.exalla.view.login.LogInActivity
import sb.exalla.view.login.novocadastro.NovoCadastroActivity

class MainActivityMenu : NavigatorV4Activity(), View.OnClickListener {
    /**
     * Lateinit and filled only by setAuthHandler, which the IOC container calls during
     * injectDependencies; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var authHandler: AuthHandler
    private lateinit var userConfBtn: ImageView
    /**
     * Drawer header resolved once in onCreate and then searched for child views on each drawer
     * opening.
     */
    private lateinit var headerLayout: View
    private lateinit var userImage: ImageView
    /**
     * Read once when the activity is constructed, so later changes to the stored client are not
     * seen until the activity is recreated; loadUserPhoto treats it as possibly null.
     */
    private val cliente = Cliente.getFirst()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so authHandler is already set if the base setup
        // reaches getHomeFragmentId or showItensMenu.
        SBApplication.injectDependencies(this)
        super.onCreate(savedInstanceState)
        Stetho.initializeWithDefaults(this)
        // Uses the NavigationView's first header when the layout already declares one and inflates
        // the default header only when there is none.
        headerLayout = findViewById<NavigationView>(R.id.nav_view).run { getHeaderView(0) ?: inflateHeaderView(R.layout.nav_header_main_activity_menu) }
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimaryDark)))
    }

    override fun getHomeFragmentId(): Int {
        // An explicit "fragment" extra wins over the login check; its value is turned to text and
        // parsed, so Int 3 or String "3" both give 3, while a non-numeric value throws
        // NumberFormatException.
        if (intent.extras?.get("fragment") != null)
            return Integer.parseInt(intent.extras?.get("fragment").toString())

        // A logged user starts on the orders code, a guest on the products code.
        return if (authHandler.loggedUser != null)
            MenuFragmentsIntegers.PEDIDOS.menuCode
        else
            MenuFragmentsIntegers.PRODUTO.menuCode
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        supportActionBar?.run{
            val colorHex = ContextCompat.getColor(this@MainActivityMenu, R.color.colorContrast)
            // The contrast colour, alpha byte included, is written in hex into a font tag around
            // the title, and html() turns that markup into styled text for the action bar;
            // super.setTitle still gets the plain title.
            setTitle(html(String.format("<font color='%%#%x'>%s</font>", colorHex, title)))
        }
    }

    /**
     * Called with the drawer menu; only the items these helpers match by title change visibility.
     */
    override fun showItensMenu(menu: Menu) {
        if (authHandler.loggedUser != null)
            habilitarMenusUsuarioLogado(menu)
        else
            habilitarMenusUsuarioConvidado(menu)
    }

    override fun onDrawerOpened(drawerView: View) {
        var nomeCliente: String
        var idCliente: String
        // A guest gets the guest label as name and an empty code, so no stored client data is
        // shown.
        if (authHandler.loggedUser != null){
            nomeCliente = cliente.nome
            idCliente = cliente.codigo
        }else{
            nomeCliente = getString(R.string.clienteConvidado)
            idCliente = ""
        }
        // Binding the avatar and settings button here initialises the lateinit fields that
        // loadUserPhoto, onActivityResult and onClick use.
        userImage = headerLayout.findViewById(R.id.usr_img)
        userConfBtn = headerLayout.findViewById(R.id.usr_conf_btn)
        headerLayout.findViewById<TextView>(R.id.id_menu_empresa).text = nomeCliente
        headerLayout.findViewById<TextView>(R.id.id_menu_usuario).text = idCliente
        headerLayout.findViewById<TextView>(R.id.id_menu_id).text = ""
        userImage.setOnClickListener(this)
        userConfBtn.setOnClickListener(this)
        // false keeps listeners of the dispatched event from showing a message on this routine
        // reload.
        loadUserPhoto(false)
        super.onDrawerOpened(drawerView)
    }

    fun loadUserPhoto(showLoadedMessage: Boolean){
        // Caching is off on disk and in memory, so a photo replaced at the same URL is fetched
        // again rather than served stale.
        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)

        // A null client or an empty URL skips the request and leaves the avatar as it was.
        if (cliente?.foto_url?.isNotEmpty() == true) { // sem Cliente gravado (convidado que nunca entrou) não há foto
            // The second GlideUrl argument supplies the request headers, built by the entity
            // loader's autenticarFtp.
            Glide.with(this)
                    .load(GlideUrl(cliente.foto_url, (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp()))
                    .apply(options)
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            // Returning true marks the failure as handled, so Glide puts no error
                            // drawable on the target and the old avatar stays.
                            return true
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            // Broadcasts the loaded image as a bitmap, tagged with this activity
                            // as source and the caller's showMessage flag.
                            SBApplication.dispatchEvent(AppEvent {}, Bundle().apply {
                                putString("source", "MainActivityMenu")
                                putBoolean("showMessage", showLoadedMessage)
                            }, DrawableToBitmap(resource).bitmap)
                            userImage.setImageDrawable(resource)

                            // false lets Glide also deliver the drawable to the target, so the
                            // avatar is set twice with the same image.
                            return false
                        }
                    }).into(userImage)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks do nothing; request codes other than camera and gallery are
        // ignored.
        if (resultCode == RESULT_OK) {
            var bitmap: Bitmap?
            if (requestCode == RequestCodes.CAMERA.code) {
                // The camera result carries the image in the "data" extra, while the gallery
                // branch decodes the picked content URI through the ContentResolver.
                bitmap = data?.extras?.get("data") as Bitmap
                userImage.setImageBitmap(bitmap)

                // User-picked photos always ask listeners to show a message, unlike the silent
                // reload on drawer opening.
                SBApplication.dispatchEvent(AppEvent {}, Bundle().apply {
                    putBoolean("showMessage", true)
                    putString("source", "MainActivityMenu")
                }, bitmap)
            } else if (requestCode == RequestCodes.GALLERY.code) {
                bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data?.data)
                userImage.setImageBitmap(bitmap)

                SBApplication.dispatchEvent(AppEvent {}, Bundle().apply {
                    putBoolean("showMessage", true)
                    putString("source", "MainActivityMenu")
                }, bitmap)
            }
        }
    }

    /**
     * Items are matched by their titles, so a renamed string resource silently leaves its item
     * untouched; login and products are hidden, the rest of the listed items shown.
     */
    private fun habilitarMenusUsuarioLogado(menu: Menu) {
        val menuSize = menu.size()
        for (i in 0 until menuSize) {
            val item = menu.getItem(i)
            val itemTitle = item.title
            if (itemTitle == getString(R.string.menu_properties_login))
                menu.getItem(i).isVisible = false
            else if (itemTitle == getString(R.string.menu_properties_perfil))
                menu.getItem(i).isVisible = true
            else if (itemTitle == getString(R.string.menu_properties_orcamento))
                menu.getItem(i).isVisible = true
            else if (itemTitle == getString(R.string.menu_properties_cliente))
                menu.getItem(i).isVisible = true
            else if (itemTitle == getString(R.string.menu_properties_pedido))
                menu.getItem(i).isVisible = true
            else if (itemTitle == getString(R.string.menu_properties_titulos))
                menu.getItem(i).isVisible = true
            else if (itemTitle == getString(R.string.menu_properties_campanha))
                menu.getItem(i).isVisible = true
            else if (itemTitle == getString(R.string.menu_properties_produto))
                menu.getItem(i).isVisible = false
        }
    }

    /**
     * The inverse of the logged-user pass, except products is not handled, so it keeps whatever
     * visibility the menu already has.
     */
    private fun habilitarMenusUsuarioConvidado(menu: Menu) {
        (0 until menu.size()).forEach { i ->
            val itemTitle = menu.getItem(i).title
            if (itemTitle == getString(R.string.menu_properties_login))
                menu.getItem(i).isVisible = true
            else if (itemTitle == getString(R.string.menu_properties_perfil))
                menu.getItem(i).isVisible = false
            else if (itemTitle == getString(R.string.menu_properties_orcamento))
                menu.getItem(i).isVisible = false
            else if (itemTitle == getString(R.string.menu_properties_cliente))
                menu.getItem(i).isVisible = false
            else if (itemTitle == getString(R.string.menu_properties_pedido))
                menu.getItem(i).isVisible = false
            else if (itemTitle == getString(R.string.menu_properties_titulos))
                menu.getItem(i).isVisible = false
            else if (itemTitle == getString(R.string.menu_properties_campanha))
                menu.getItem(i).isVisible = false
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val itemTitle = item.title
        when (itemTitle) {
            getString(R.string.menu_properties_login) -> {
                // Closes this screen and then lets the base class handle the login item as usual.
                finish()
                return super.onNavigationItemSelected(item)
            }
            getString(R.string.menu_properties_sair) -> {
                logOut()
                // Returning true marks the exit item as handled without passing it to the base
                // class.
                return true
            }
        }

        return super.onNavigationItemSelected(item)
    }

    fun logOut() {
        // Logout runs off the UI thread behind a progress dialog with these texts.
        runAsync("Saindo...", "Por Favor Aguarde", object : AsyncRunnable() {
            @Throws(Exception::class)
            override fun onBackground(dialog: ProgressDialog) {
                authHandler.logout()
            }

            // The exception is ignored, so the login screen opens and this activity closes even
            // when logout failed; NO_HISTORY keeps the login screen off the back stack once left.
            override fun onUiThread(exception: Exception?) {
                val intent = Intent(this@MainActivityMenu, LogInActivity::class.java)
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NO_HISTORY
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Reads the client from the auth session rather than storage; a missing entry fails the
     * non-null cast.
     */
    val loggedUser: Cliente
        get() = authHandler.loggedUser.session.get("cliente") as Cliente

    // Cliente sem CPF/CNPJ: o cadastro ainda precisa ser completado (FinalizarCadastroFragment grava o CPF)
    fun cadastroPendente(cliente: Cliente) = cliente.cpf_cnpj.isNullOrBlank()

    /**
     * "Yes" opens the complementary registration, "No" only dismisses the dialog.
     */
    fun confirmarCompletude() {
        AlertDialog.Builder(this, R.style.MaterialDialog)
                .setTitle(R.string.error_generic_title)
                .setMessage(R.string.erro_acesso_cadastroincompleto)
                .setPositiveButton(R.string.confirm_yes) { _, _ -> completarCadastro() }
                .setNegativeButton(R.string.confirm_no, null)
                .show()
    }

    fun completarCadastro() {
        startActivity(Intent(this, NovoCadastroActivity::class.java).putExtra("cadastroComplementar", true))
    }

    /**
     * Fills the resource's format with the discount value and percentage, and passes a literal
     * percent sign as the third argument.
     */
    fun valorDescontoText(pedido: Pedido): String =
            getString(R.string.view_carrinhocompras_valor_desconto, pedido.valor_total_desconto_Web, pedido.percental_total_desconto_Web, "%")

    // Envia ao servidor os itens alterados na oferta escalonada
    fun executarAtualizacaoOfertaEscalonada(carrinhoCompras: CarrinhoCompras) {
        // Runs on the IO dispatcher within lifecycleScope, so it is cancelled when the activity is
        // destroyed; errors are only printed, the user gets no feedback.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                EnviarItemPedidoBehavior(carrinhoCompras).enviarItemPedidoWeb()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Overwrites the fragment's arguments before delegating; this must happen before the fragment
     * is added, or setArguments can throw.
     */
    fun changeFragment(fragment: Fragment, args: Bundle?) = changeFragment(fragment.apply { arguments = args })

    fun changeFragment(fragment: Fragment, container: Int) {
        // The class name is both tag and back-stack entry, so Back undoes the replacement; only
        // enter and exit animations are set, none for popping.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(container, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
    }

    fun changeFragment(fragment: Fragment, container: Int, args: Bundle?) = changeFragment(fragment.apply { arguments = args }, container)

    /**
     * Auto injetado pelo container de IOC
     */
    fun setAuthHandler(authHandler: AuthHandler) {
        this.authHandler = authHandler
    }

    override fun onClick(view: View) {

        // Both the avatar and the settings button close the drawer and open the client profile.
        when(view) {
            userImage, userConfBtn -> {
                closeDrawerLayout(findViewById(R.id.drawer_layout))
                changeFragment(PerfilClienteFragment())
            }
        }
    }
}
