/*
 * Tab controller that adds a HomeFragment as its first child once its activity is created.
 */
package sb.exalla.view.hometabs

import android.os.Bundle
import sb.exalla.view.home.HomeFragment

class OfertaController : BaseController() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addFragmentTab(HomeFragment())
    }
}
