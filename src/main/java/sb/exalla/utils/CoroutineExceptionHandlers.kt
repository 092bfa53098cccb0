/*
 * Turns a coroutine failure into an alert dialog on the given activity and then prints the stack
 * trace. The message depends on the exception type, and a ServerException supplies its own text.
 * When the message equals the generic error text or the failure is a login failure, the dialog
 * offers yes/no buttons, and yes runs runOnMessageConfirmation. Otherwise it offers a single OK
 * button. The dialog waits until the activity is resumed, and runAnyway runs right after it is
 * shown.
 */
package sb.exalla.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import sb.exalla.R
import sb.exalla.custom.exception.CardErrorException
import sb.exalla.custom.exception.LoginFailedException
import sb.exalla.custom.exception.ServerException

object CoroutineExceptionHandlers {
    fun getCoroutineExceptionHandler(
        activity: Activity?,
        runOnMessageConfirmation: () -> Unit,
        runAnyway: () -> Unit
    ): CoroutineExceptionHandler {
        // Extending AbstractCoroutineContextElement keyed by CoroutineExceptionHandler lets this
        // object be added to a coroutine context as its handler.
        return object: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                val message = if (exception is CardErrorException) {
                    activity?.getString(R.string.novo_cartao_dados_erro)
                } else if (exception is LoginFailedException) {
                    activity?.getString(R.string.authenticationServerInfo)
                } else if(exception is ServerException)
                    exception.message
                else
                    activity?.getString(R.string.erro_generico)

                // If activity is null, no dialog is built and only the stack trace is printed.
                activity?.runOnUiThread {
                    val dialog = AlertDialog.Builder(activity, R.style.MaterialDialog)
                    dialog.setMessage(message)
                    dialog.setTitle(if(exception is ServerException) R.string.msg_atencao_title else R.string.error_generic_title)

                    // This compares the message text with the generic text, so a ServerException
                    // whose message equals it also gets the yes/no buttons.
                    if (message != activity.getString(R.string.erro_generico) && exception !is LoginFailedException) {
                        dialog.setNeutralButton(R.string.ok, null)
                    } else {
                        dialog.setPositiveButton(R.string.confirm_yes) { _, _ -> runOnMessageConfirmation() }

                        dialog.setNegativeButton(R.string.confirm_no, null)
                    }

                    if(!activity.isFinishing) {
                        // The activity must be a FragmentActivity, otherwise this cast throws.
                        val lifecycleOwner = activity as FragmentActivity
                        // launchWhenResumed holds the block until the activity is resumed, so the
                        // dialog never appears while it is in the background.
                        lifecycleOwner.lifecycleScope.launchWhenResumed {
                            val finalDialog = dialog.create()
                            finalDialog.show()

                            // This runs after show() whatever button is later pressed, not after a
                            // choice is made.
                            runAnyway()
                        }
                    }
                }

                exception.printStackTrace()
            }
        }
    }
}
