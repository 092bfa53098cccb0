/*
 * Click handler that loads the products of the bonus product's brand on an IO coroutine tied to
 * the fragment's lifecycle. It then switches to the main thread to open a product catalog tab with
 * that list and default-constructed Grupo and SubGrupo filters.
 */
package sb.exalla.view.ofertas

import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import sb.exalla.model.Grupo
import sb.exalla.model.Produto
import sb.exalla.model.SubGrupo
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.produto.ProdutosCatalogoFragment

class OfertaNormalFragmentCarregarProdutosSpecialInlinedLetLambda4x1x1(
    private val produtoBoni: Produto,
    private val fragment: OfertaNormalFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            val listaProduto =
                ProdutoUtils.carregarProdutosMarcaAsync(
                    produtoBoni.codigo,
                    fragment.requireContext(),
                    fragment.lifecycleScope
                ).await()

            // The tab switch touches fragments, so it runs back on the main dispatcher after the
            // await.
            withContext(Dispatchers.Main) {
                val bundle = Bundle().apply {
                    putSerializable("produtosFiltrados", listaProduto)
                    putSerializable("grupo", Grupo())
                    putSerializable("subgrupo", SubGrupo())
                }
                fragment.changeFragmentTab(ProdutosCatalogoFragment(), bundle)
            }
        }
    }
}
