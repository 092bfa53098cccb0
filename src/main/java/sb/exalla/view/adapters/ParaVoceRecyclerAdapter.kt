/*
 * Shows favourite products as one flat list split into sections by lista_codigo, drawing the
 * section header, divisor and "list all" control only at a section's first or last item. It takes
 * four callbacks: two go to each view holder when it is created, and one is passed on each bind.
 * The adapter itself handles the "avise-me" button: it sends the request on an IO coroutine, then
 * updates that item's avisame flag on the UI thread and redraws the row. The list is changed only
 * through addItem, addAll and clear, and each one notifies RecyclerView through runOnUiThread.
 */
package sb.exalla.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.extensions.runOnUiThread
import sb.exalla.model.Cliente
import sb.exalla.model.ProdutoFavorito
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.viewholders.ParaVoceViewHolder

class ParaVoceRecyclerAdapter(
    private val activity: Activity?,
    private val atualizarQuantidadeProduto: (produto: ProdutoFavorito, idview: Int, quantidade: Int) -> Unit,
    private val carregarProdutosSecao: (lista_codigo: Int) -> Unit,
    private val favProduto: (produtoFav: ProdutoFavorito) -> Unit
) : RecyclerView.Adapter<ParaVoceViewHolder>() {

    /**
     * Backing list for every position; it must only change through the methods below so the notify
     * calls stay in step with it.
     */
    private val listaProdutos = ArrayList<ProdutoFavorito>()
    /**
     * Shared by every bind: rows show the placeholder while loading or when no image is given, and
     * the memory cache is skipped.
     */
    private val requestOptions: RequestOptions = RequestOptions()
        .placeholder(R.drawable.image_placeholder)
        .fallback(R.drawable.image_placeholder)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .skipMemoryCache(true)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParaVoceViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.para_voce_viewholder_layout, parent, false)
        return ParaVoceViewHolder(view, carregarProdutosSecao, favProduto, activity)
    }

    override fun getItemCount(): Int {
        return listaProdutos.size
    }

    override fun onBindViewHolder(holder: ParaVoceViewHolder, position: Int) {
        val produto = listaProdutos[position]
        activity?.runOnUiThread {
            holder.setItem(produto, atualizarQuantidadeProduto, requestOptions, activity)
            // A section's edges are found by scanning the whole list for the first and last items
            // with this lista_codigo; the items are then compared by codigo.
            val primeiroProduto = listaProdutos.first { itemLista -> itemLista.lista_codigo == produto.lista_codigo }
            val ultimoProduto = listaProdutos.last { itemLista -> itemLista.lista_codigo == produto.lista_codigo }
            // One-item section: header, divisor and "list all" are all shown. For codes [A1, A2,
            // A3, B4], A1 gets header and "list all", A3 gets the divisor, A2 gets none, and B4
            // gets all three.
            if (primeiroProduto.codigo == ultimoProduto.codigo) {
                holder.changeSectionVisibility(View.VISIBLE)
                holder.changeDivisorVisibility(View.VISIBLE)
                holder.changeListAllVisibility(View.VISIBLE)
            } else {
                if (primeiroProduto.codigo == produto.codigo) {
                    holder.changeSectionVisibility(View.VISIBLE)
                    holder.changeDivisorVisibility(View.GONE)
                    holder.changeListAllVisibility(View.VISIBLE)
                } else if (ultimoProduto.codigo == produto.codigo) {
                    holder.changeSectionVisibility(View.GONE)
                    holder.changeDivisorVisibility(View.VISIBLE)
                    holder.changeListAllVisibility(View.INVISIBLE)
                } else {
                    holder.changeSectionVisibility(View.GONE)
                    holder.changeDivisorVisibility(View.GONE)
                    holder.changeListAllVisibility(View.INVISIBLE)
                }
            }
            // The listener is set on every bind, so a recycled holder always calls back for the
            // product it now shows.
            holder.btnAviseme.setOnClickListener {
                avisarProduto(holder, produto)
            }
        }
    }

    private fun avisarProduto(holder: ParaVoceViewHolder, produtoFavorito: ProdutoFavorito) {
        // If the logged-in cliente has a pending registration, the user is asked to complete it
        // and no request is sent. This requires the activity to be a MainActivityMenu.
        if ((activity as MainActivityMenu).cadastroPendente(SBApplication.getIocContainer()["authHandler"].let { it as ExallaAuthHandler }.loggedUser?.session?.get("cliente") as Cliente)) {
            activity.confirmarCompletude()
        } else {
            (activity as LifecycleOwner).lifecycleScope.launch(
                Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(activity,
                    { avisarProduto(holder, produtoFavorito) },
                    { })
            ) {
                (SBApplication.getIocContainer()["entityPersister"] as ExallaEntityPersister).aviseme(
                    ProdutoUtils.getProdutoFavoritoAsProduto(produtoFavorito)
                )
            }.invokeOnCompletion { throwable ->
                if (throwable == null) {
                    activity?.runOnUiThread {
                        // The new flag is true when the button's current text differs from the
                        // aviseme string.
                        val botaoAviseme =
                            holder.btnAviseme.text != holder.itemView.context.getString(R.string.view_produtoscatalogofragment_btn_aviseme)
                        // The item is looked up again by equality because the list may have
                        // changed during the request; if it is no longer there, nothing is
                        // updated.
                        val indiceProduto = listaProdutos.indexOf(produtoFavorito)
                        if (indiceProduto >= 0) {
                            listaProdutos[indiceProduto].avisame =
                                botaoAviseme
                            this@ParaVoceRecyclerAdapter.notifyItemChanged(indiceProduto)
                        }
                    }

                }
            }
        }
    }

    fun addItem(produtoFavorito: ProdutoFavorito) {
        // The item goes at the end, so the inserted position is the new lastIndex.
        listaProdutos.add(produtoFavorito)
        runOnUiThread {
            notifyItemInserted(listaProdutos.lastIndex)
        }
    }

    fun addAll(listaProdutoLista: List<ProdutoFavorito>) {
        // Replaces the contents rather than appending.
        listaProdutos.clear()
        listaProdutos.addAll(listaProdutoLista)
        runOnUiThread {
            notifyDataSetChanged()
        }
    }

    fun clear() {
        listaProdutos.clear()
        runOnUiThread {
            notifyDataSetChanged()
        }
    }
}
