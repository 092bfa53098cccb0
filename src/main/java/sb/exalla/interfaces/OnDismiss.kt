/*
 * Dismissal callback; extending Serializable lets implementations be stored as serializable
 * values.
 */
package sb.exalla.interfaces

import java.io.Serializable

interface OnDismiss : Serializable{
    fun dismissed()
}
