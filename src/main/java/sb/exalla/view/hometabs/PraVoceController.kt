/*
 * Tab controller that adds a ParaVoceFragment as its first child once its activity is created.
 */
package sb.exalla.view.hometabs

import android.os.Bundle
import sb.exalla.view.produto.ParaVoceFragment

class PraVoceController : BaseController() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addFragmentTab(ParaVoceFragment())
    }
}
