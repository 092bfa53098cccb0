/*
 * Shows the home menu screen. It inflates the layout and fills the header with the logged client's
 * trade name and masked tax number. Each menu row is wired to the base fragment's changeFragment,
 * except the purchase row, which calls selectTab. On every resume it reloads the client photo with
 * Glide, sending the headers from Security.autenticarFtp() and cropping the image to a circle.
 * Back navigation returns to tab 0, and the exit button hands logout to the hosting
 * MainActivityMenu.
 */
package sb.exalla.view.home

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import sb.exalla.R
import sb.exalla.model.Cliente
import sb.exalla.utils.CircularImageTransformation
import sb.exalla.utils.CpfCnpjMask
import sb.exalla.utils.Security
import sb.exalla.view.BaseFragment
import sb.exalla.view.cliente.ClientesCollection
import sb.exalla.view.cliente.ListaEnderecoCliente
import sb.exalla.view.cliente.PerfilClienteFragment
import sb.exalla.view.faleconosco.FaleConoscoFragment
import sb.exalla.view.formaspagamento.ListaCartoesFragment
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.pedido.HistoricoPedidoFragment
import sb.exalla.view.publicacoes.NovidadeTabHost
import sb.exalla.view.quemsomos.LojasFragment
import sb.exalla.view.quemsomos.QuemSomosFragment

class PrincipalMenuFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.principal_menu_layout, container, false)
    }

    /**
     * Matches v by identity against the two header image views, looked up again on each click.
     * Both open the profile screen, and any other view falls through with no effect. Only views
     * registered with this listener in onViewCreated can reach here.
     */
    override fun onClick(v: View) {
        when (v) {
            requireView().findViewById<ImageView>(R.id.user_cfg), requireView().findViewById<ImageView>(R.id.user_img) -> changeFragment(PerfilClienteFragment())
        }
    }

    /**
     * Any exception thrown while starting the photo request is printed and swallowed, so the
     * screen still resumes and keeps its current image.
     */
    override fun onResume() {
        super.onResume()
        try {
            loadUserPhoto(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun afterOnbackPressed(): Boolean {
        return false
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.user_img)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.user_cfg)?.setOnClickListener(this)
        // user may be null. In that case the name is set to null text and the tax number masks an
        // empty string instead of failing.
        val user = getLoggedClient()

        requireView().findViewById<TextView>(R.id.nome_usr)?.let { it -> it.text = user?.nome_fantasia }

        requireView().findViewById<TextView>(R.id.codigo_usr)?.let { it -> it.text = CpfCnpjMask().putMask(user?.cpf_cnpj ?: "") }

        // The version shown is the literal argument passed here, so a new release number means
        // editing this call.
        requireView().findViewById<TextView>(R.id.sobre_nos)?.let { it ->
            it.text = getString(R.string.versao_app, "1.0.0")
        }

        // Purchase switches to tab 0 rather than pushing a fragment, the same action as pressing
        // back on this screen.
        requireView().findViewById<LinearLayout>(R.id.menu_comprar)?.let { it -> it.setOnClickListener { selectTab(0) } }

        requireView().findViewById<LinearLayout>(R.id.menu_novidades)?.let { it ->
            it.setOnClickListener {
                changeFragment(NovidadeTabHost())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.menu_cliente)?.let { it ->
            it.setOnClickListener {
                changeFragment(ClientesCollection())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.menu_pedidos)?.let { it ->
            it.setOnClickListener {
                // Order history is the only destination that receives arguments, here goBack set
                // to true.
                val args = Bundle()
                args.putBoolean("goBack", true)
                changeFragment(HistoricoPedidoFragment(), args)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.menu_formas_pagamento)?.let { it ->
            it.setOnClickListener {
                changeFragment(ListaCartoesFragment())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.menu_enderecos)?.let { it ->
            it.setOnClickListener {
                changeFragment(ListaEnderecoCliente())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.menu_quem_somos)?.let { it ->
            it.setOnClickListener {
                changeFragment(QuemSomosFragment())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.menu_nossas_lojas)?.let { it ->
            it.setOnClickListener {
                changeFragment(LojasFragment())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.menu_contato)?.let { it ->
            it.setOnClickListener {
                changeFragment(FaleConoscoFragment())
            }
        }

        // The cast throws ClassCastException if the host activity is not a MainActivityMenu.
        requireView().findViewById<Button>(R.id.sair)?.let { it ->
            it.setOnClickListener {
                (activity as MainActivityMenu).logOut()
            }
        }
    }

    /**
     * Back from the menu switches to tab 0 instead of popping the fragment stack.
     */
    override fun onBackPressed() {
        selectTab(0)
    }

    /**
     * Reads the photo URL from Cliente.getFirst(), not from getLoggedClient(). If there is no
     * stored client or the URL is empty, nothing is requested and the view keeps its previous
     * image.
     */
    private fun loadUserPhoto(showLoadedMessage: Boolean) {
        // Skipping both the memory and disk caches makes each resume fetch the photo again, so a
        // changed photo at the same URL is shown.
        val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(CircularImageTransformation())
                .skipMemoryCache(true)
        val defaultClient = Cliente.getFirst()
        if (defaultClient != null) {
            val url = defaultClient.foto_url
            if (url.isNotEmpty()) {
                Glide.with(this)
                        .load(GlideUrl(defaultClient.foto_url, Security.autenticarFtp()))
                        .apply(requestOptions)
                        .addListener(object : RequestListener<Drawable> {
                            // Returning true marks the failure as handled, so Glide does not pass
                            // it on to the target and the view keeps whatever it showed before.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                return true
                            }

                            // Sets the drawable directly, then returns false so Glide also
                            // delivers it to the target. The same ImageView therefore receives the
                            // image twice.
                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                Bundle().apply {
                                    putString("source", "MainActivityMenu")
                                    putBoolean("showMessage", showLoadedMessage)
                                }
                                requireView().findViewById<ImageView>(R.id.user_img).setImageDrawable(resource)
                                return false
                            }

                        })
                        .into(requireView().findViewById<ImageView>(R.id.user_img))
            }
        }
    }
}
