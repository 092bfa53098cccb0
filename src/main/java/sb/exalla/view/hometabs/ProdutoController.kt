/*
 * Tab controller that adds a CatalogoFragment as its first child once its activity is created.
 */
package sb.exalla.view.hometabs

import android.os.Bundle
import sb.exalla.view.pedido.CatalogoFragment

class ProdutoController : BaseController() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addFragmentTab(CatalogoFragment())
    }
}
