/*
 * Completion callback that, when loading ends without an error and the fragment is visible, posts
 * NovidadeFragmentCarregarPublicacoesClosure4x1 to the activity's UI thread.
 */
package sb.exalla.view.publicacoes

internal class NovidadeFragmentCarregarPublicacoesClosure4(internal val fragment: NovidadeFragment) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        if (it == null && fragment.isVisible) {
            fragment.activity?.runOnUiThread(NovidadeFragmentCarregarPublicacoesClosure4x1(this))
        }
    }
}
