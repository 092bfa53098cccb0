/*
 * Tab controller that adds a CarrinhoComprasFragment as its first child once its activity is
 * created.
 */
package sb.exalla.view.hometabs

import android.os.Bundle
import sb.exalla.view.pedido.tabs.CarrinhoComprasFragment

class CarrinhoController : BaseController() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addFragmentTab(CarrinhoComprasFragment())
    }
}
