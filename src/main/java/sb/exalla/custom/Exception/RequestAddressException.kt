/*
 * Declares an exception type whose message describes a request address problem.
 */
package sb.exalla.custom.exception

class RequestAddressException(message: String): Exception(message)
