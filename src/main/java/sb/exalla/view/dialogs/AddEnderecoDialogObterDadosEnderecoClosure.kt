/*
 * A no-argument callback whose invoke does nothing when called.
 */
package sb.exalla.view.dialogs

internal object AddEnderecoDialogObterDadosEnderecoClosure : () -> Unit{
    override fun invoke() {

    }
}
