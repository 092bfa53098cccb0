/*
 * Changes the password through authHandler.trocarSenha using the old, new and confirmation values
 * from registerData, reporting success or a caught Exception through the callbacks.
 */
package sb.exalla.callabels

import java.util.concurrent.Callable

import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.view.cliente.PerfilClienteFragment

class UpdateUserProfileCallable(
    private val authHandler: ExallaAuthHandler,
    private val registerData: PerfilClienteFragment.RegisterData,
    private val successCallback: () -> Unit,
    private val errorCallback: (Exception) -> Unit
) : Callable<Unit> {

    override fun call() {
        try {

            // The confirmation is passed along unchecked, with no comparison against newPassword
            // here.
            authHandler.trocarSenha(registerData.oldPassword, registerData.newPassword, registerData.newPasswordConfirmation)

            successCallback()
        } catch (e: Exception) {
            errorCallback(e)
        }
    }
}
