/*
 * Returns true as soon as any entry of CampanhaAtivada.list() has alterado true, and false on an
 * empty list; a null alterado throws.
 */
package sb.exalla.extensions

import sb.exalla.model.CampanhaAtivada

fun CampanhaAtivada.contensAlteracoes() : Boolean {
    for (campanhaAtivada in CampanhaAtivada.list()) {
        if (campanhaAtivada.alterado!!) {
            return true
        }
    }

    return false
}
