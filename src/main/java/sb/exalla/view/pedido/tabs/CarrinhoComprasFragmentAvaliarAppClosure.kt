/*
 * This listener stores the checked rating button as a score from 1 to 10 in the first slot of a
 * shared array, which its creator reads later.
 */
package sb.exalla.view.pedido.tabs

import android.widget.RadioGroup

import sb.exalla.R

class CarrinhoComprasFragmentAvaliarAppClosure internal constructor(private val selecao: IntArray) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any other id leaves the previous score unchanged.
        when (checkedId) {
            R.id.id_1 -> selecao[0] = 1
            R.id.id_2 -> selecao[0] = 2
            R.id.id_3 -> selecao[0] = 3
            R.id.id_4 -> selecao[0] = 4
            R.id.id_5 -> selecao[0] = 5
            R.id.id_6 -> selecao[0] = 6
            R.id.id_7 -> selecao[0] = 7
            R.id.id_8 -> selecao[0] = 8
            R.id.id_9 -> selecao[0] = 9
            R.id.id_10 -> selecao[0] = 10
        }
    }
}
