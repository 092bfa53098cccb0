/*
 * A no-argument callback object whose invocation does nothing at all.
 */
package sb.exalla.view.produto

internal object ProdutosCatalogoFragmentAtualizarItensPedidoClosure2 : () -> kotlin.Unit {
  override fun invoke() {
    // Intentionally does nothing
  }
}
