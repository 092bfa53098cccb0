/*
 * Declares a ViewModel for the offers screen with no state or behaviour.
 */
package sb.exalla.view.ofertas

import androidx.lifecycle.ViewModel

class OfertasViewModel : ViewModel()
