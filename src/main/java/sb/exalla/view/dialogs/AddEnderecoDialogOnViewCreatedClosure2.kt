/*
 * Handles toolbar menu clicks for the address dialog and acts only on the save action. Saving runs
 * in a coroutine on the IO dispatcher within the dialog's lifecycle scope. A valid form is saved
 * and the dialog is dismissed. An invalid form shows a missing-field alert on the UI thread. If
 * the coroutine ends with an exception, the completion handler dismisses the dialog.
 */
package sb.exalla.view.dialogs

import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sb.exalla.R
import sb.exalla.utils.CoroutineExceptionHandlers

internal class AddEnderecoDialogOnViewCreatedClosure2(
    private val dialog: AddEnderecoDialog
): Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(it: MenuItem): Boolean {
        return when (it.itemId) {
            R.id.save_action -> {
                // The form check and the save run off the main thread, and the exception handler
                // is built with two empty callbacks.
                val coroutineContext = Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(dialog.requireActivity(), {}, {})

                dialog.lifecycleScope.launch(coroutineContext) {
                    if (dialog.formIsValid()) {
                        dialog.salvarEndereco()

                        dialog.dismiss()

                    } else {
                        dialog.activity?.runOnUiThread {
                            AlertDialog.Builder(dialog.requireActivity(), R.style.MaterialDialog)
                                .setTitle(R.string.view_addenderecodialog_error_missing_field_title)
                                .setMessage(R.string.view_addenderecodialog_error_missing_field_msg)
                                .setNeutralButton(R.string.ok, null)
                                .create()
                                .show()
                        }
                    }
                }.invokeOnCompletion {
                    // Close dialog if there was an exception while running the coroutine
                    dialog.activity?.runOnUiThread {
                        // The completion argument is null after normal completion, so the dialog
                        // is dismissed here only when the coroutine failed or was cancelled.
                        if (it != null) {
                            dialog.dismiss()
                        }
                    }
                }

                // Returning true marks the save click as handled; any other item returns false and
                // is left for other handlers.
                true
            }
            else -> false
        }
    }
}
