/*
 * Feeds a RecyclerView from the listaProduto list, inflating one ProdutoViewHolder per row and
 * handing each row's binding to a ListaProdutoBinding that is posted to the main looper. The
 * helpers give that binding its data: the table price from TabelaPreco, the price after applying
 * produto.desconto_maximo as a percentage, the product's matching cart item, the promo badge state
 * and the favourite icon. Toggling a favourite first checks the logged-in Cliente for a pending
 * registration. It then calls the auth handler on the IO dispatcher, saves the flipped flag and
 * redraws the icon on the UI thread.
 */
package sb.exalla.view.adapters

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.Cliente
import sb.exalla.model.ItemPedido
import sb.exalla.model.Produto
import sb.exalla.model.TabelaPreco
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.viewholders.ProdutoViewHolder

/**
 * atualizarProduto receives the product, its new quantity and its previous quantity, as the row
 * click listeners call it.
 */
class ListaProdutoRecyclerAdapter(
    internal val activity: Activity,
    internal val atualizarProduto: (Produto, Int, Int) -> Unit,
    internal val filtrarMarca: (Produto) -> Unit
) : RecyclerView.Adapter<ProdutoViewHolder>() {

    /**
     * Backing list for getItemCount; addItem appends to it, while addAll replaces its whole
     * content.
     */
    val listaProduto = ArrayList<Produto>()
    internal val exallaEntityLoader = SBApplication.getIocContainer().get<ExallaEntityLoader>("entityLoader")
    /**
     * Glide shows the placeholder while loading and the fallback when the image model is null, and
     * resizes images to 120 by 120 pixels.
     */
    internal val requestOptions = RequestOptions()
        .placeholder(R.drawable.image_placeholder)
        .fallback(R.drawable.image_placeholder)
        .override(120, 120)
    /**
     * The !! makes construction throw if the container returns null for authHandler.
     */
    internal val authHandler = SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler")!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProdutoViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.produto_catalogo_view_holder_layout, parent, false)
        return ProdutoViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return listaProduto.size
    }

    /**
     * Fetches the cart from the container on each call and scans its items linearly, returning the
     * first one whose codigo equals the product's codigo, or null when none matches.
     */
    internal fun getComoItemPedido(produto: Produto): ItemPedido? {
        val carrinhoCompras = SBApplication.getIocContainer().get<CarrinhoCompras>("carrinhoCompras")
        carrinhoCompras.pedido.itensPedido.forEach { itemPedido ->
            if (itemPedido.codigo == produto.codigo)
                return itemPedido
        }

        return null
    }

    internal fun precoUnitarioTabela(produto: Produto): Double? {
        // The safe call yields null when no TabelaPreco row exists for the product code.
        return TabelaPreco.get("Produto_codigo = ?", produto.codigo)?.valor_tabela_preco
    }

    internal fun getPrecoComDesconto(produto: Produto): Double? {
        // VALIDAR SE É POSSIVEL APRENDER ALGO ATRAVÉS DO PRODUTO E NÃO DO TabelaPreco
        val precoUnitarioTabela = precoUnitarioTabela(produto)

        return precoUnitarioTabela?.let {
            // Treats desconto_maximo as a percent: a table price of 50.0 with desconto_maximo 10
            // gives 50 - (50 / 100 * 10) = 45.0; a null table price stays null.
            it - (it / 100 * produto.desconto_maximo.toDouble())
        }
    }

    override fun onBindViewHolder(holder: ProdutoViewHolder, position: Int) {

        val handler = Handler(Looper.getMainLooper())

        // The binding runs on a later pass of the main loop rather than inside this call, with
        // this adapter, the position and the holder captured.
        handler.post(ListaProdutoBinding(this, position, holder))
    }

    internal fun setImagePromoVisibility(holder: ProdutoViewHolder, produto: Produto) {
        // Only the exact value "S" shows the badge; any other value hides it with GONE, so it
        // takes no layout space.
        if (produto.ativador_campanha == "S") {
            holder.badgePromo.visibility = View.VISIBLE
        } else {
            holder.badgePromo.visibility = View.GONE
        }
    }

    internal fun favoritoProduto(produto: Produto, favBtn: ImageView) {

        val menuMainActivity = activity as MainActivityMenu

        val usuario = SBApplication.getIocContainer().get<ExallaAuthHandler>("authHandler").loggedUser?.session?.get("cliente") as Cliente

        // With a pending registration the user is sent to complete it and nothing is toggled.
        if (menuMainActivity.cadastroPendente(usuario)) {
            activity.confirmarCompletude()
        } else {
            (activity as LifecycleOwner).lifecycleScope.launch(
                Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                    activity,
                    runOnMessageConfirmation = {
                        favoritoProduto(produto, favBtn)
                    },
                    runAnyway = {

                    }
                )
            ) {
                try {
                    // The server receives the flag before it is flipped; the local flag changes
                    // and is saved only if this call returns normally.
                    authHandler.favoritarProduto(
                        produto.codigo,
                        produto.favorito
                    )

                    // Alterando o produto no DB
                    produto.favorito = produto.favorito.not()
                    produto.save()

                    // View changes go back to the UI thread because this block runs on the IO
                    // dispatcher.
                    activity.runOnUiThread {

                        iconeProdutoFavorito(produto, favBtn)
                    }
                } catch (e: Exception) {
                    // Errors from the calls in this try are caught here and shown as a short
                    // toast, so they never reach the coroutine exception handler.
                    e.printStackTrace()
                    activity.runOnUiThread {
                        Toast.makeText(
                            activity,
                            R.string.view_produtoscatalogofragment_erro_fav_msg, Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    internal fun iconeProdutoFavorito(produto: Produto, favImgView: ImageView) {
        if (produto.favorito) {
            favImgView.setImageResource(R.drawable.ic_favoritado)
        } else {
            favImgView.setImageResource(R.drawable.ic_favoritar)
            // Only the not-favourited icon gets the colorAccent tint.
            favImgView.setColorFilter(ContextCompat.getColor(activity, R.color.colorAccent))
        }
    }

    fun addItem(produto: Produto) {
        listaProduto.add(produto)
        // Each append triggers a full data-set refresh.
        this.notifyDataSetChanged()
    }

    fun addAll(listaProdutos: List<Produto>) {
        listaProduto.clear()
        listaProduto.addAll(listaProdutos)
        this.notifyDataSetChanged()
    }

    fun clear() {
        listaProduto.clear()
    }

}
