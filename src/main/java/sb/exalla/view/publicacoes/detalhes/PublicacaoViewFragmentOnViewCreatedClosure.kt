/*
 * Click listener that, on an IO coroutine in the fragment's lifecycle scope, loads up to 100
 * products linked to the fragment's publicacao. It then opens ProdutosCatalogoFragment with those
 * products and an empty group and subgroup.
 */
package sb.exalla.view.publicacoes.detalhes

import android.os.Bundle
import android.view.View

import java.io.Serializable

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import sb.exalla.model.Grupo
import sb.exalla.model.Produto
import sb.exalla.model.SubGrupo
import sb.exalla.utils.PublicacaoUtils
import sb.exalla.view.produto.ProdutosCatalogoFragment

internal class PublicacaoViewFragmentOnViewCreatedClosure(private val fragment: PublicacaoViewFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // If publicacao is null or not Serializable, this cast throws, and the catch below
                // only prints the exception.
                fragment.loadEntity(arrayOf(Produto::class.java), 100, 0, "produtosCampanha = ${
                    PublicacaoUtils.getProdutosPublicacao(fragment.publicacao as Serializable)}")
                val bundle = Bundle()
                val listaProdutosFiltrados = ArrayList<Any>()
                listaProdutosFiltrados.addAll(Produto.list())
                bundle.putSerializable("produtosFiltrados", listaProdutosFiltrados)
                bundle.putSerializable("grupo", Grupo())
                bundle.putSerializable("subgrupo", SubGrupo())
                // Only the fragment change switches to the main thread, because fragment
                // transactions must run there; the loading and list building stay on IO.
                withContext(Dispatchers.Main) {
                    fragment.changeFragment(ProdutosCatalogoFragment(), bundle)
                }
            } catch(e:Exception){
                e.printStackTrace()
            }
        }
    }
}
