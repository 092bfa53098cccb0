/*
 * Callback that takes a publication value, loads up to 100 matching products on an IO coroutine
 * tied to the fragment's lifecycle, and then opens ProdutosCatalogoFragment with those products
 * and an empty group and subgroup.
 */
package sb.exalla.view.publicacoes

import android.os.Bundle

import java.io.Serializable

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import sb.exalla.model.Grupo
import sb.exalla.model.Produto
import sb.exalla.model.SubGrupo
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.PublicacaoUtils
import sb.exalla.view.produto.ProdutosCatalogoFragment

internal class NovidadeFragmentInstanciarAdapterClosure(private val fragment: NovidadeFragment): (Serializable) -> Unit {
    override fun invoke(it: Serializable) {
        fragment.lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(fragment.requireActivity(), {fragment.instanciarAdapter()}, {})) {
            try {
                // Limit 100 and offset 0; the filter embeds whatever
                // PublicacaoUtils.getProdutosPublicacao returns for the publication value.
                fragment.loadEntity(arrayOf(Produto::class.java), 100, 0, "produtosCampanha = ${PublicacaoUtils.getProdutosPublicacao(it)}")
                val bundle = Bundle()
                val listaProdutosFiltrados = ArrayList<Any>()
                // Produto.list() is read only after loadEntity returns, so these two steps must
                // keep this order.
                listaProdutosFiltrados.addAll(Produto.list())
                bundle.putSerializable("produtosFiltrados", listaProdutosFiltrados)
                bundle.putSerializable("grupo", Grupo())
                bundle.putSerializable("subgrupo", SubGrupo())
                fragment.changeFragment(ProdutosCatalogoFragment(), bundle)
            } catch (e: Exception){
                // Any failure while loading, building the bundle or navigating is only printed
                // here.
                e.printStackTrace()
            }
        }
    }
}
