/*
 * Fixed integer request codes, one distinct value per kind of request.
 */
package sb.exalla.enums

enum class RequestCodes(val code: Int) {
    CAMERA(10),
    GALLERY(20),
    GOOGLESIGNIN(30),
    TABTRANSITION(40)
}
