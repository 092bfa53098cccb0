package sb.exalla.view.produto

internal object ProdutosCatalogoFragmentAtualizarItensPedidoClosure2 : kotlin.jvm.functions.Function0<kotlin.Unit> {
  override fun invoke() {
    // Intentionally does nothing
  }
}
