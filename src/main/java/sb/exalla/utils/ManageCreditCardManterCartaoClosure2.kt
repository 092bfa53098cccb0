/*
 * Shared no-argument function whose invoke does nothing.
 */
package sb.exalla.utils

internal object ManageCreditCardManterCartaoClosure2: () -> Unit {
    override fun invoke() { }
}
