package sb.exalla.view.produto

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.TimeoutException

import sb.core.foundation.SBApplication
import sb.core.view.BaseFragment
import sb.exalla.R
import sb.exalla.model.Grupo
import sb.exalla.model.SubGrupo

// Classe de controle para a exibição do fragment que mostra os produtos de um grupo
class ProdutoControllerFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate o layout para o fragment
        val layout = inflater.inflate(R.layout.fragment_controller_layout, container, false)
        SBApplication.injectDependencies(this)

        // Carrega a lista com as entidades utilizadas
        loadEntity(arrayOf(Grupo::class.java, SubGrupo::class.java))
        return layout
    }

    override fun onVisible() {
        // Runs each time the fragment becomes visible, so a new ProdutoGrupoCollection is chained
        // on every visit.
        super.onVisible()

        // Cria a fragment ProdutoGrupoCollection que exibe os grupos e subgrupos com produtos
        criaProdutoGrupoCollection()
        activity!!.title = getString(R.string.menu_properties_produto)
    }


    // Função utilizada para criar a fragment ProdutoGrupoCollection
    private fun criaProdutoGrupoCollection() {
        val grupoCollection = ProdutoGrupoCollection()
        // This tag must match the one onBackPressed uses to find this fragment.
        chain(grupoCollection, "ProdutoGrupoCollection")
    }


    // Função utilizada para restaurar o fragment quando for trocado de fragment
    private fun restaurarFragment(grupoColletion: Fragment) {
        chain(grupoColletion, "ProdutoGrupoCollection")
    }

    /**
     * Checks the group, then subgroup, then product fragment; only the first visible one gets the
     * event, and nothing happens if none is visible.
     */
    override fun onBackPressed() {
        // Repassa o evento para o fragment visível

        var grupoFragment: Fragment? = fragmentManager!!.findFragmentByTag("ProdutoGrupoCollection")
        if (grupoFragment != null && grupoFragment!!.isVisible) {
            (grupoFragment as ProdutoGrupoCollection).onBackPressed()
            return
        }
        var subGrupoFragment: Fragment? = fragmentManager!!.findFragmentByTag("ProdutoSubGrupoCollection")
        if (subGrupoFragment != null && subGrupoFragment!!.isVisible) {
            (subGrupoFragment as ProdutoSubGrupoCollection).onBackPressed()
            return
        } else {
            val produtoFragment: Fragment? = fragmentManager!!.findFragmentByTag("ProdutoCollection")
            if (produtoFragment != null && produtoFragment.isVisible) {
                (produtoFragment as ProdutoCollection).onBackPressed()
            }
        }

    }

    override fun afterOnbackPressed(): Boolean {
        return !super.afterOnbackPressed()
    }

    override fun onEntityLoadError(entities: Array<Class<*>>, e: Exception) {
        super.onEntityLoadError(entities, e)

        // Verifica se houve algum timeout ou outro erro de conexão
        if (e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException || e is UnknownServiceException) {
            // Only connection failures raise this alert; other errors get only the base handling.
            alert(R.string.alert_connectionfail)
        }

    }


}
