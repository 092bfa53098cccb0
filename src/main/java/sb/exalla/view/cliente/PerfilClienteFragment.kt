/*
 * Shows the logged-in client's details and lets them replace their profile photo and change their
 * password. For the photo, a bottom-sheet choice starts the camera or gallery through the host
 * activity. The chosen bitmap later comes back through handleEvent, where it is shown and uploaded
 * as Base64 JPEG. Each password field's watcher copies its text into registerData and calls
 * validateFields, which recomputes formIsValid. The save button submits registerData only while
 * that flag is true.
 */
package sb.exalla.view.cliente

import android.Manifest.permission.CAMERA
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import org.jetbrains.anko.find
import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.core.online.criptografia.Criptografia
import sb.core.view.BaseFragment
import sb.exalla.R
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.Cliente
import sb.exalla.enums.RequestCodes
import sb.exalla.callabels.UpdateUserPhotoCallable
import sb.exalla.callabels.UpdateUserProfileCallable
import sb.exalla.view.dialogs.SelectImageSourceBottomSheetDialog
import sb.exalla.view.menu.MainActivityMenu

class PerfilClienteFragment : BaseFragment() {

    /**
     * Never assigned in this class, yet loadUserInfo, validateFields and both uploads dereference
     * it with !!, so it must be set before the view is created.
     */
    var authHandler : ExallaAuthHandler? = null

    /**
     * Holds the raw text of the three password fields; this same instance is passed to
     * UpdateUserProfileCallable on save.
     */
    val registerData  = RegisterData()

    /**
     * Recomputed by validateFields on every keystroke in any password field, and read only by the
     * save button.
     */
    var formIsValid = false

    /**
     * Every field starts as an empty string, so two untouched new-password fields compare equal
     * until the per-field emptiness check rejects them.
     */
    inner class RegisterData {
        var oldPassword : String = ""
        var newPassword : String = ""
        var newPasswordConfirmation : String = ""
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.perfil_cliente_layout , container , false)
    }

    // Receives the photo chosen in MainActivityMenu and uploads it
    override fun handleEvent(event: AppEvent?, args: Bundle?, vararg extra: Any?) {
        // Only events whose args carry source "MainActivityMenu" are handled. extra[0] must then
        // be a Bitmap or the cast throws, and args!! cannot fail because the safe call above
        // already matched.
        if(args?.get("source") == "MainActivityMenu") {
            val bitmap = extra[0] as Bitmap
            requireView().find<ImageView>(R.id.photo_usr).setImageBitmap(bitmap)
            updateUserPhoto(bitmap , args!!.getBoolean(("showMessage")))
        }
    }


    /**
     * Each upload gets its own single-thread executor. On success a snackbar appears only when
     * showMessage is true, and a failure only prints its stack trace.
     */
    private fun updateUserPhoto(userPhoto : Bitmap , showMessage : Boolean) {
       val photoByteArray =  getImageAsByteArray(userPhoto)
       val photoBase64 = Base64.encodeToString(photoByteArray , Base64.DEFAULT)

        Executors.newSingleThreadExecutor().submit(UpdateUserPhotoCallable(photoBase64, authHandler!! , {
            if(showMessage) {
                Snackbar.make(activity!!.findViewById(android.R.id.content), getString(R.string.user_photo_updated), Snackbar.LENGTH_LONG).show()
            }
        } , {
            it.printStackTrace()
        }))
    }

    private fun getImageAsByteArray(userPhoto : Bitmap) : ByteArray {
        val stream = ByteArrayOutputStream()
        // JPEG at quality 50 of 100 keeps the Base64 payload smaller than a lossless encoding.
        userPhoto.compress(Bitmap.CompressFormat.JPEG, 50 , stream)
        val photoByteArray = stream.toByteArray()
        stream.close()
        return photoByteArray
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SBApplication.injectDependencies(this)
        // handleEvent receives photo events only after this registration.
        SBApplication.registerEventListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadUserInfo()
        (activity as MainActivityMenu).loadUserPhoto(false)
        view.find<ImageView>(R.id.photo_usr).setOnClickListener {
            val dialog = SelectImageSourceBottomSheetDialog(context!!)
            dialog.setOnDismissListener {
                 // Option 0 means camera and 1 means gallery; any other value does nothing.
                 when(dialog.selectedOption)
                 {
                     0 -> {
                         if(ContextCompat.checkSelfPermission(context!! , CAMERA)  ==  PackageManager.PERMISSION_GRANTED){
                             // Started from the activity, so the result arrives in the activity's
                             // onActivityResult, not in this fragment.
                             activity?.startActivityForResult(Intent("android.media.action.IMAGE_CAPTURE") , RequestCodes.CAMERA.code)
                         }
                         else{
                             // Requested through the activity, so the framework delivers the
                             // answer to the activity's permission callback.
                             ActivityCompat.requestPermissions(activity!! , arrayOf(CAMERA) , RequestCodes.CAMERA.code)
                         }
                     }
                     1 -> {
                         var galeriaIntent = Intent(Intent.ACTION_PICK)
                         galeriaIntent.type = "image/*"
                         activity?.startActivityForResult(galeriaIntent , RequestCodes.GALLERY.code)
                     }
                 }
            }
            dialog.show()
        }

        view.find<TextInputEditText>(R.id.input_old_pass).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            // Stores the text first, so the comparison of registerData at the end of
            // validateFields sees the new value.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                registerData.oldPassword = p0.toString()
                validateFields(view.find<TextInputEditText>(R.id.input_old_pass) , p0.toString())
            }
        })

        view.find<TextInputEditText>(R.id.input_new_pass).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                registerData.newPassword = p0.toString()
                validateFields(view.find<TextInputEditText>(R.id.input_new_pass) , p0.toString())
            }
        })

        view.find<TextInputEditText>(R.id.input_confirm_new_pass).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                registerData.newPasswordConfirmation = p0.toString()
                validateFields(view.find<TextInputEditText>(R.id.input_confirm_new_pass) , p0.toString())
            }
        })


        // A success alert navigates to the PEDIDOS menu once dismissed. Any failure shows the
        // internet-access message, whatever its cause.
        view.find<FloatingActionButton>(R.id.save_form_fab).setOnClickListener {
            if(formIsValid) {
                Executors.newSingleThreadExecutor().submit(UpdateUserProfileCallable(authHandler!! , registerData , {
                    alert(R.string.update_success_msg , DialogInterface.OnDismissListener {
                       (activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.PEDIDOS.menuCode)
                    })
                } , {
                    alert(R.string._error_internetaccess)
                }))
            } else {
                alert(R.string.invalid_form_error_msg)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == RequestCodes.CAMERA.code) {
            // An empty grantResults, as with an interrupted request, counts as a denial.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                activity?.startActivityForResult(Intent("android.media.action.IMAGE_CAPTURE") , RequestCodes.CAMERA.code)
            } else {
                alert(R.string.permission_not_granted_camera)
            }
        }
    }

    /**
     * Sets or clears the error on the edited field only. The formIsValid assignments in each
     * branch are always overwritten by the final expression, so they have no lasting effect.
     */
    private fun validateFields(textView : TextView , value : String) {
        if(value.isEmpty()) {
            textView.error = getString(R.string.campo_obrigatorio)
            formIsValid = false
        } else if(textView == requireView().find<TextInputEditText>(R.id.input_old_pass)) {
           // The typed old password is encrypted and compared with the stored senha locally, with
           // no network call.
           val cliente = authHandler?.loggedUser!!.session["cliente"] as Cliente
           if(cliente.senha != Criptografia.encriptografar(value)) {
               textView.error = getString(R.string.view_perfilcliente_senhaincorreta_error_msg)
               formIsValid = false
           } else {
               formIsValid = true
               textView.error = null
           }
        } else if(textView == requireView().find<TextInputEditText>(R.id.input_new_pass)) {
            // Example: "abc1234" has length 7 and gets the short-password error, while "abc12345"
            // passes.
            if(value.length < 8) {
                textView.error = getString(R.string.view_perfilcliente_senhapequena_error_msg)
                formIsValid = false
            } else {
                formIsValid = true
                textView.error = null
            }
        } else if(textView == requireView().find<TextInputEditText>(R.id.input_confirm_new_pass)) {
            val firstPass = requireView().find<TextInputEditText>(R.id.input_new_pass)
            // Compares against the new-password field's current text. If the new password is later
            // changed, this field is not revalidated and keeps a null error. Example: new
            // "abcdefgh", confirm "abcdefgh", then new becomes "abcdefghi": the confirm field
            // shows no error, but the final check still yields false.
            if(value != firstPass.text.toString()) {
                textView.error = getString(R.string.view_perfilcliente_novasenhanaoconfere_error_msg)
                formIsValid = false
            } else {
                formIsValid= true
                textView.error = null
            }
        } else {
            formIsValid = true
            textView.error = null
        }
        // The real result: the stored new password and confirmation must match, and all three
        // fields must be non-empty with no error shown.
        formIsValid = registerData.newPassword == registerData.newPasswordConfirmation &&
                listOf(R.id.input_old_pass, R.id.input_new_pass, R.id.input_confirm_new_pass).all {
                    val field = requireView().find<TextInputEditText>(it)
                    field.error == null && field.text.toString().isNotEmpty()
                }
    }

    private fun loadUserInfo() {
        // Throws if no user is logged in or if the session's "cliente" entry is not a Cliente.
        val cliente = authHandler?.loggedUser!!.session["cliente"] as Cliente
        requireView().find<TextView>(R.id.cpf_value).text = cliente.cpf_cliente
        requireView().find<TextView>(R.id.email_value).text = cliente.email
        requireView().find<TextView>(R.id.name_value).text = cliente.nome
        requireView().find<TextView>(R.id.phone_value).text = cliente.telefone
    }

}
