/*
 * Mutable property reference to opcaoNotificacoes. Both get and set act on the fragment bound as
 * receiver.
 */
package sb.exalla.view.produto

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import sb.core.view.OpcaoItem

internal class ProdutosCatalogoFragmentOnViewCreatedClosure3(`fragment`: sb.exalla.view.produto.ProdutosCatalogoFragment) : MutablePropertyReference0(fragment) {
  override fun `get`(): Any? {
    return (receiver as sb.exalla.view.produto.ProdutosCatalogoFragment).opcaoNotificacoes
  }

  override fun `set`(value: Any?) {
    (receiver as sb.exalla.view.produto.ProdutosCatalogoFragment).opcaoNotificacoes = value as OpcaoItem
  }

  override val name: String
    get() = "opcaoNotificacoes"

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(sb.exalla.view.produto.ProdutosCatalogoFragment::class.java)
  }

  /**
   * JVM getter signature: it takes no arguments and returns sb.core.view.OpcaoItem.
   */
  override fun getSignature(): String {
    return "getOpcaoNotificacoes()Lsb/core/view/OpcaoItem;"
  }
}
