/*
 * Sends userPhotoString to authHandler.atualizarFoto from a Callable and signals completion with
 * successCallback, or any Exception with errorCallback.
 */
package sb.exalla.callabels

import java.util.concurrent.Callable

import sb.exalla.custom.ExallaAuthHandler

class UpdateUserPhotoCallable(
    private val userPhotoString: String,
    private val authHandler: ExallaAuthHandler,
    private val successCallback: () -> Unit,
    private val errorCallback: (Exception) -> Unit
) : Callable<Unit> {

    override fun call() {
        try {
            authHandler.atualizarFoto(userPhotoString)

            // Reached only if atualizarFoto returned without throwing.
            successCallback()
        } catch (e: Exception) {
            errorCallback(e)
        }
    }
}
