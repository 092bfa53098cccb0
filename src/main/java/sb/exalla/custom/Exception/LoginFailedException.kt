/*
 * Declares an exception type whose message describes a failed login.
 */
package sb.exalla.custom.exception

class LoginFailedException(message: String): Exception(message)
