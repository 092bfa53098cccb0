/*
 * Tracks the fragment's current combo item and starts a background task only when a newly selected
 * item's id differs from the one already stored.
 */
package sb.exalla.view.pedido.tabs

import sb.core.view.ComboItem
import sb.core.view.ComboView
import sb.core.view.OnComboItemSelectedListener

internal class GeralPedidoFormFragmentComboListenerClosure(val fragment: GeralPedidoFormFragment) : OnComboItemSelectedListener {

    override fun onItemSelected(combo: ComboView, item: ComboItem) {
        var direct = false

        // The first selection only records the item, so the id check below compares it with itself
        // and no task runs.
        if (fragment.currentItem == null) {
            fragment.currentItem = item
        }

        if (item.id != fragment.currentItem!!.id) {
            fragment.currentItem = item
            direct = true
        }

        if (direct) {
            fragment.runAsync(GeralPedidoFormFragmentComboListenerClosure1x1(this))
        }
    }

}
