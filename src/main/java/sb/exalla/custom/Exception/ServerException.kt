/*
 * Declares an exception type whose message describes a server-side failure.
 */
package sb.exalla.custom.exception

class ServerException(message: String): Exception(message)
