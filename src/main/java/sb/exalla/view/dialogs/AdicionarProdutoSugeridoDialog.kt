/*
 * Shows the suggested products in a horizontal carousel that moves one page at a time, and lets
 * the user put any of them in the shopping cart with a chosen quantity. On creation the dialog
 * fills the list from ProdutoSugerido.list(), snaps pages with PagerSnapHelper, draws page dots
 * and scrolls to the position passed in. Quantities picked in the adapter go through the two
 * callbacks to the shared cart, where the matching item is updated and saved. The arrow buttons
 * move one page away from the first visible item.
 */
package sb.exalla.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.model.ItemPedido
import sb.exalla.model.ProdutoSugerido
import sb.exalla.utils.CirclePageIndicatorDecoration
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.adapters.AdicionarProdutoSugeridoRecyclerAdapter

class AdicionarProdutoSugeridoDialog(context: Context, private val produtoSugeridoPos: Int) : Dialog(context) {
     /**
      * The cart is looked up by key in the application's IoC container when the dialog is
      * constructed, and the cast fails if that key holds any other type.
      */
     private val carrinhoCompras = SBApplication.getIocContainer().get("carrinhoCompras") as CarrinhoCompras

     /**
      * Replaces the quantity rather than adding to it, flags the item as altered and saves it.
      * When the item is null, all three steps are skipped.
      */
     private fun alterarItemPedido(itemPedido: ItemPedido?, quantidade: Int) {
         itemPedido?.quantidade = quantidade
         itemPedido?.alterado = true
         itemPedido?.save()
     }

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)

         requestWindowFeature(Window.FEATURE_NO_TITLE)

         setContentView(R.layout.adicionar_produto_sugerido_dialog_layout)

         // Both callbacks reuse the existing cart item for the product or add a new one, then set its quantity
         val adapter = AdicionarProdutoSugeridoRecyclerAdapter(
                 { produtoSugerido, quantidade ->
                     val produto = ProdutoUtils.produtoSugeridoAsProduto(produtoSugerido)
                     // Items are matched by product code, so a product already in the cart gets
                     // its quantity replaced instead of gaining a second line.
                     val itemPedido = carrinhoCompras.pedido.itensPedido.firstOrNull { it.codigo == produto.codigo }
                             ?: carrinhoCompras.adicionarItemPedido(produto)
                     alterarItemPedido(itemPedido, quantidade)
                 }, { produtoSugerido, quantidade ->
             val produto = ProdutoUtils.produtoSugeridoAsProduto(produtoSugerido)
             val itemPedido = carrinhoCompras.pedido.itensPedido.firstOrNull { it.codigo == produto.codigo }
                     ?: carrinhoCompras.adicionarItemPedido(produto)
             alterarItemPedido(itemPedido, quantidade)
         })
         findViewById<RecyclerView>(R.id.lista_produtos_sugeridos).adapter = adapter
         val layoutManager = LinearLayoutManager(context)
         layoutManager.orientation = RecyclerView.HORIZONTAL
         findViewById<RecyclerView>(R.id.lista_produtos_sugeridos).layoutManager = layoutManager
         // The items are loaded before the scroll below, so produtoSugeridoPos can refer to an
         // existing entry.
         adapter.addAll(ProdutoSugerido.list())
         val snapHelper = PagerSnapHelper()
         findViewById<RecyclerView>(R.id.lista_produtos_sugeridos).setHasFixedSize(true)
         findViewById<RecyclerView>(R.id.lista_produtos_sugeridos).addItemDecoration(CirclePageIndicatorDecoration())
         findViewById<RecyclerView>(R.id.lista_produtos_sugeridos).smoothScrollToPosition(produtoSugeridoPos)
         snapHelper.attachToRecyclerView(findViewById(R.id.lista_produtos_sugeridos))
         findViewById<ImageView>(R.id.left_arrow).setOnClickListener {
             // The guard keeps the target at zero or above. For example, if the first visible item
             // is 3 the list scrolls to 2, and if it is 0 nothing happens.
             if (layoutManager.findFirstVisibleItemPosition() > 0) {
                 findViewById<RecyclerView>(R.id.lista_produtos_sugeridos).smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1)
             }
         }
         findViewById<ImageView>(R.id.right_arrow).setOnClickListener {
             // Targets the page after the first visible one; for example, 3 scrolls to 4.
             findViewById<RecyclerView>(R.id.lista_produtos_sugeridos).smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1)
         }
         findViewById<ImageView>(R.id.close_btn).setOnClickListener {
             dismiss()
         }
     }
 }
