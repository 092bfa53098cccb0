/*
 * Timer task that hides the suggested-products container on the UI thread, but only while an
 * activity is attached.
 */
package sb.exalla.view.produto

class ProdutosCatalogoFragmentCriarTimerTaskClosure(private val `fragment`: sb.exalla.view.produto.ProdutosCatalogoFragment) : java.util.TimerTask() {
  override fun run() {
    fragment.activity?.runOnUiThread {
      fragment.hide(fragment.listaSugeridosContainer)
    }
  }
}
