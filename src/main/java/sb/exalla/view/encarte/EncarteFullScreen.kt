/*
 * Shows the flyer images full screen in a swipeable pager and offers a speed-dial menu to share
 * them or save them to the gallery. carregarEncarte reads the stored URL list and starts one Glide
 * request per URL. Each request gets a listener that is given a fresh ZoomageView and this
 * activity. share and download both read the images from the adapter's object list. Each action
 * has its own permission request code, and onRequestPermissionsResult uses it to resume share or
 * download. onDestroy deletes the Pictures directory that share writes its PNG files into.
 */
package sb.exalla.view.encarte

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Window
import android.view.WindowManager
import android.view.animation.OvershootInterpolator

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.jsibbold.zoomage.ZoomageView
import com.viewpagerindicator.CirclePageIndicator

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.apache.commons.io.FileUtils

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.enums.HomeSectionsIdentifiers
import sb.exalla.enums.RequestCodesAndEvents
import sb.exalla.model.HomeData
import sb.exalla.utils.DrawableToBitmap
import sb.exalla.utils.Security
import sb.exalla.view.adapters.EncartePagerAdapter
import sb.exalla.view.adapters.SpeedialMenuAdapter

import uk.co.talnonia.android_fab.FloatingActionButton
import uk.co.talnonia.android_fab.SpeedDialMenuItem

class EncarteFullScreen : AppCompatActivity() {
    /**
     * The adapter's object list is the only source of images for share and download. It is
     * lateinit, so it must be set in onCreate before either menu action can run.
     */
    internal lateinit var adapter: EncartePagerAdapter
    /**
     * Request code used only by writePermission. It is kept apart from the download code so that a
     * grant resumes share, not download.
     */
    private val MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 2342

    private val entityLoader =
        SBApplication.getIocContainer()["entityLoader"] as ExallaEntityLoader

    /**
     * Shared by every request in carregarEncarte. The placeholder is also used as the fallback for
     * a null model, and override(500) asks Glide to decode at a 500x500 px target size.
     */
    private val requestOptions = RequestOptions()
        .placeholder(R.drawable.image_placeholder)
        .fallback(R.drawable.image_placeholder)
        .override(500)

    /**
     * Handles failures thrown inside the share coroutine, which runs on the IO dispatcher. Dialogs
     * are therefore posted with runOnUiThread. Exception types other than the two below are only
     * printed.
     */
    private val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
        if (throwable is ActivityNotFoundException) {
            runOnUiThread {
                val alertDialog = AlertDialog
                    .Builder(this, R.style.MaterialDialog)
                    .setTitle(R.string.error_generic_title)
                    .setMessage(R.string.view_encartefragment_erro_compartilhamento)
                    .setNeutralButton(R.string.ok, null)
                    .create()
                alertDialog.show()
            }
        } else if (throwable is IllegalStateException) {
            runOnUiThread {
                val alertDialog = AlertDialog
                    .Builder(this, R.style.MaterialDialog)
                    .setTitle(R.string.error_generic_title)
                    .setMessage(throwable.message)
                    .setNeutralButton(R.string.ok, null)
                    .create()
                alertDialog.show()
            }
        }

        throwable.printStackTrace()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, which is why it sits above the
        // layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.encarte_fullscreen_layout)

        adapter = EncartePagerAdapter()
        val pager = findViewById<ViewPager>(R.id.encarte)
        pager.adapter = adapter

        val indicator = findViewById<CirclePageIndicator>(R.id.indicator)
        // The indicator is bound to the same pager, looked up again by R.id.encarte, so its dots
        // follow the adapter's page count.
        indicator.setViewPager(findViewById(R.id.encarte))

        // Loading starts before the menu exists. A menu action acts on whatever images the adapter
        // holds at the moment it is tapped.
        carregarEncarte()

        // The tapped item is matched by its label text against the same string resources used to
        // build the items below, so the two labels must stay different.
        val speedDialAdapter = SpeedialMenuAdapter { menuItem ->
            val text = menuItem.label

            if (text == getString(R.string.com_facebook_share_button_text)) {
                share()
            } else if (text == getString(R.string.view_encartefragment_download_menu_label)) {
                // If the permission is missing, the request uses WRITE_EXTERNAL_REQUEST_CODE so
                // that a grant re-enters download through onRequestPermissionsResult.
                val permissionCheck = checkCallingOrSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    download()
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        RequestCodesAndEvents.WRITE_EXTERNAL_REQUEST_CODE.code
                    )
                }
            }

            return@SpeedialMenuAdapter true
        }

        speedDialAdapter.addItem(
            SpeedDialMenuItem(
                this,
                ContextCompat.getDrawable(this, R.drawable.ic_share_white_24dp)!!,
                R.string.com_facebook_share_button_text
            )
        )

        speedDialAdapter.addItem(
            SpeedDialMenuItem(
                this,
                ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp)!!,
                R.string.view_encartefragment_download_menu_label
            )
        )

        val interpolator = OvershootInterpolator()

        // The open and close listeners share one OvershootInterpolator instance.
        findViewById<FloatingActionButton>(R.id.speedial)
            .setOnSpeedDialMenuOpenListener(EncarteFullScreenOnCreateClosure(interpolator))
        findViewById<FloatingActionButton>(R.id.speedial)
            .setOnSpeedDialMenuCloseListener(EncarteFullScreenOnCreateClosure2(interpolator))
        findViewById<FloatingActionButton>(R.id.speedial).setSpeedDialMenuAdapter(speedDialAdapter)
    }

    fun carregarEncarte() {
        // Fetches the home-section record for the flyer screen by its tela column.
        val encarteData = HomeData.get(
            "tela = ?",
            HomeSectionsIdentifiers.ENCARTE.section
        )

        // The stored value is a bracketed, comma-separated list of image URLs
        val urls = encarteData.url.replace("[\\[|\\]]".toRegex(), "").split(", ?".toRegex())

        // Example: the stored value "[a.png, b.png]" has every '[', '|' and ']' removed, then is
        // split on a comma with an optional space, giving a.png and b.png. An empty list yields a
        // single empty URL.
        urls.forEach { url ->
            val view = ZoomageView(this)

            // submit() binds no target, so the image only reaches the new view through the
            // listener.
            Glide.with(this)
                .load(GlideUrl(url, Security.autenticarFtp()))
                .apply(requestOptions)
                .addListener(EncarteFullScreenCarregarEncarteInlinedForEachLambda1(view, this))
                .submit()
        }
    }

    private fun share() {
        // The list is filled on the IO thread and read in invokeOnCompletion after the coroutine
        // ends.
        val uriList = ArrayList<Uri>()

        lifecycleScope.launch(Dispatchers.IO + exceptionHandler) {
            adapter.getObjectList().forEach {
                val image = it

                // Each image is written as a new PNG file. Only the last segment of its file URI
                // is kept, and the file is re-addressed through FileProvider, whose authority
                // string must match the provider declared in the manifest.
                val bitmap = DrawableToBitmap(image.drawable).bitmap
                val uri = getBitmapAsUri(bitmap!!)
                val fileName = uri.path?.split("/")!!.last()

                uriList.add(
                    FileProvider.getUriForFile(
                        this@EncarteFullScreen,
                        "sb.exalla.provider",
                        File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName)
                    )
                )
            }
        }.invokeOnCompletion {
            // This runs once the coroutine completes, including after a failure caught by
            // exceptionHandler. Without permission, the request is sent with
            // MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE, and a later grant runs share again from the
            // start, writing new files.
            if (this.writePermission()) {
                val `in` = Intent()
                `in`.action = Intent.ACTION_SEND_MULTIPLE
                `in`.type = "image/png"
                `in`.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                startActivity(`in`)
            }
        }
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the request and
     * returns false, and the result comes back through onRequestPermissionsResult.
     */
    private fun writePermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE
            )
            return false
        } else
            return true
    }

    private fun download() {
        // Saves each item to the gallery with a title built from its index (encarte_0, encarte_1,
        // ...). The confirmation dialog appears after the loop whatever insertImage returns.
        adapter.getObjectList().forEachIndexed { i, item ->
            val image = item

            MediaStore.Images.Media.insertImage(
                contentResolver,
                DrawableToBitmap(image.drawable).bitmap,
                "encarte_$i",
                "Encarte exalla"
            )
        }

        val alertDialog = AlertDialog
            .Builder(this, R.style.MaterialDialog)
            .setNeutralButton(R.string.ok, null)
            .setMessage(R.string.view_encartefragment_download_msg)
            .setTitle(R.string.msg_atencao_title)
            .create()

        alertDialog.show()
    }

    private fun getBitmapAsUri(bitmap: Bitmap): Uri {
        // The file is named share_image_<current millis>.png inside the app-specific Pictures
        // directory that onDestroy clears.
        val file = File(
            getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "share_image_" + System.currentTimeMillis() + ".png"
        )
        val fos = FileOutputStream(file)
        // PNG is lossless, so the quality value 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.close()
        return Uri.fromFile(file)
    }

    override fun onResume() {
        super.onResume()

        // The title is set again on every resume.
        title = getString(R.string.txt_tab_encarte)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the whole app-specific Pictures directory, along with every PNG that share
        // wrote.
        FileUtils.deleteDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            RequestCodesAndEvents.WRITE_EXTERNAL_REQUEST_CODE.code -> {
                // An empty grantResults, as when the request is cancelled, is treated as a denial
                // and shows the dialog.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download()
                } else {
                    val alertDialog = AlertDialog
                        .Builder(this, R.style.MaterialDialog)
                        .setTitle(R.string.msg_atencao_title)
                        .setMessage(R.string.view_encartefragment_permissao_negada)
                        .setNeutralButton(R.string.ok, null)
                        .create()

                    alertDialog.show()
                }
            }

            MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE -> {
                // A denial or cancellation does nothing. Only a grant calls share again.
                if (grantResults.size == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED
                );
                else {
                    share()
                }
            }
        }
    }
}
