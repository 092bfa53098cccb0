/*
 * Implemented by objects that serialize themselves into an XML string.
 */
package sb.exalla.interfaces

interface MaxiPagoRequestObject {

    fun getAsXMLString() : String
}
