/*
 * This builds the cart's display list from the local ItemPedido table for the current order and
 * hands it to the fragment's adapter on the main thread. One stored item can give two rows, a
 * regular one and a bonus one, told apart by a suffix on the code. When the list is in place, it
 * stops the refresh spinner and shows or hides the empty-list message.
 */
package sb.exalla.view.pedido.tabs

import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import sb.exalla.R
import sb.exalla.model.ItemPedido

class CarrinhoComprasFragmentCarregarItensCarrinhoClosure4 internal constructor(private val fragment: CarrinhoComprasFragment) : (Throwable?) -> Unit {
    /**
     * The error argument is never read, so the list loads the same way in every case.
     */
    override fun invoke(error: Throwable?) {
        val listaItensPedido: MutableList<ItemPedido> = ArrayList()

        // The first half selects rows with a quantity above zero and tags them N; the second
        // selects rows with a bonus quantity above zero and tags them S. Ordering by the tag puts
        // regular rows before bonus rows. For example, codigo 42 with quantidade 3 and
        // quantidadeBonificado 1 gives rows 42N and 42S, and both carry 3 and 1.
        val cursor = fragment.database.rawQuery(
                    "select * from (select codigo || 'N', codigo_barras, descricao, quantidade, preco_unitario_caixa, desconto_maximo,galeria_url_medio,unidade, Pedido_codigo, urlImagem, preco_unitario_venda, quantidadeBonificado, 'N' as indicadorBonificacao from ItemPedido where Pedido_codigo = ? and Quantidade > 0 UNION select codigo || 'S', codigo_barras, descricao, quantidade, preco_unitario_caixa, desconto_maximo,galeria_url_medio, unidade, Pedido_codigo, urlImagem, preco_unitario_venda,quantidadeBonificado, 'S' as indicadorBonificacao from ItemPedido where Pedido_codigo = ? and QuantidadeBonificado > 0) tudo order by indicadorBonificacao", arrayOf(fragment.carrinhoCompras.pedido.codigo, fragment.carrinhoCompras.pedido.codigo))
        while (cursor.moveToNext()) {
            val itemPedido = ItemPedido()
            // The suffixed code column has no plain name, so it is read by position.
            itemPedido.codigo = cursor.getString(0)
            itemPedido.setUrlImagem(cursor.getString(cursor.getColumnIndex("urlImagem")))
            itemPedido.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")))
            itemPedido.setCodigo_barras(cursor.getString(cursor.getColumnIndex("codigo_barras")))
            itemPedido.setPreco_unitario_venda(cursor.getDouble(cursor.getColumnIndex("preco_unitario_venda")))
            itemPedido.setPreco_unitario_caixa(cursor.getDouble(cursor.getColumnIndex("preco_unitario_caixa")))
            itemPedido.quantidade = cursor.getInt(cursor.getColumnIndex("quantidade"))
            itemPedido.setUnidade(cursor.getString(cursor.getColumnIndex("unidade")))
            itemPedido.setQuantidadeBonificado(cursor.getInt(cursor.getColumnIndex("quantidadeBonificado")))
            itemPedido.setDesconto_maximo(cursor.getString(cursor.getColumnIndex("desconto_maximo")))
            itemPedido.setGaleria_url_medio(cursor.getString(cursor.getColumnIndex("galeria_url_medio")))
            listaItensPedido.add(itemPedido)
        }
        cursor.close()
        fragment.activity?.runOnUiThread {
            fragment.adapter?.addAll(listaItensPedido)
            fragment.insertIntoBottomSheet(fragment.bottomView)
            val layout = fragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            layout?.isRefreshing = false
            // This is checked after addAll, so the message follows the adapter's full contents.
            if (fragment.adapter?.itemCount == 0) {
                fragment.show(fragment.view?.findViewById<TextView>(R.id.msg_lista_vazia))
            } else {
                fragment.hide(fragment.view?.findViewById<TextView>(R.id.msg_lista_vazia))
            }
        }
    }
}
