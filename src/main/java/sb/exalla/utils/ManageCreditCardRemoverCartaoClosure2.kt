/*
 * Shared no-argument function whose invoke does nothing.
 */
package sb.exalla.utils

internal object ManageCreditCardRemoverCartaoClosure2: () -> Unit {
    override fun invoke() { }
}
