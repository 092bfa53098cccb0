/*
 * Declares an exception type with no message, used to signal card errors.
 */
package sb.exalla.custom.exception

class CardErrorException : Exception()
