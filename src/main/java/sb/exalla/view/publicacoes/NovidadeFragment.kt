/*
 * Shows a list of publications filtered by the "tipo" string argument, with pull-to-refresh and
 * sharing of an item's image. On view creation the adapter is built, attached to the RecyclerView
 * and filled from the lists on the device. A swipe instead runs loadEntity on the IO dispatcher,
 * and a closure object handles its completion. Sharing stores the image view and subtitle in
 * fields, so that a share blocked by the write permission can be repeated from
 * onRequestPermissionsResult once the permission is granted.
 */
package sb.exalla.view.publicacoes

import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.enums.TipoPublicacao
import sb.exalla.model.Curso
import sb.exalla.model.Dica
import sb.exalla.model.Publicacao
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.PublicacaoUtils
import sb.exalla.view.BaseFragment
import sb.exalla.view.adapters.NovidadeRecyclerAdapter
import sb.exalla.view.publicacoes.detalhes.PublicacaoViewFragment

class NovidadeFragment : BaseFragment() {

   /**
    * Internal so that closure classes such as NovidadeFragmentCarregarPublicacoesClosure4x1 can
    * reach it. instanciarAdapter must set it before any list is filled.
    */
   internal lateinit var adapter: NovidadeRecyclerAdapter
   /**
    * Set on each share attempt and read again after the permission result; null until the first
    * share.
    */
   private var imageView: ImageView? = null
   private var shareText: String? = null

   /**
    * Request code that onRequestPermissionsResult matches to tell this permission request apart
    * from others.
    */
   private val MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 2344

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                             savedInstanceState: Bundle?): View? {
      SBApplication.injectDependencies(this)
      return inflater.inflate(R.layout.novidade_fragment_layout, container, false)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      // Must come first: the RecyclerView setup and atualizarPublicacoes both read the lateinit
      // adapter.
      instanciarAdapter()
      requireView().findViewById<RecyclerView>(R.id.lista_publicacao)?.adapter = adapter
      requireView().findViewById<RecyclerView>(R.id.lista_publicacao)?.layoutManager = LinearLayoutManager(context)
      atualizarPublicacoes()

      requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
              .setOnRefreshListener {
                 requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                 // A swipe fetches fresh data through carregarPublicacoes, while the first display
                 // only reads stored lists.
                 carregarPublicacoes()
              }
   }

   private fun atualizarPublicacoes() {
      // The spinner is turned on here and cleared in invokeOnCompletion, which runs whether the
      // job succeeds, fails or is cancelled.
      requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
      // The exception handler is given this same method as its first lambda and an empty second
      // lambda.
      lifecycleScope.launch(Dispatchers.IO +
              CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), { atualizarPublicacoes() }, {})) {
         // The job runs on IO, but filling the adapter touches views, so it is posted back to the
         // UI thread.
         activity?.runOnUiThread { adicionarPorTipo(adapter) }
      }.invokeOnCompletion {
         activity?.runOnUiThread {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
         }
      }
   }

   private fun carregarPublicacoes() {
      // The fetch runs on IO. The completion object receives this fragment so that it can refresh
      // the list afterwards.
      lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), { carregarPublicacoes() }, {}))
      { carregarPorTipo() }.invokeOnCompletion(NovidadeFragmentCarregarPublicacoesClosure4(this))
   }

   internal fun instanciarAdapter() {
      // Three callbacks: the closure object, opening PublicacaoViewFragment with the item stored
      // under "publicacao", and sharing the item's subtitle with its image.
      adapter = NovidadeRecyclerAdapter(
              NovidadeFragmentInstanciarAdapterClosure(this),
              {
                 val newFragment = PublicacaoViewFragment()
                 val args = Bundle()
                 args.putSerializable("publicacao", it)
                 newFragment.arguments = args
                 changeFragment(newFragment)
              }, { it: Serializable, foto: ImageView ->
         compartilhar(PublicacaoUtils.getSubtitulo(it), foto)
      })
   }

   private fun carregarPorTipo() {
      // A null or unknown tipo matches no branch, so nothing is loaded.
      with(requireArguments().getString("tipo")) {
         when {
            this == TipoPublicacao.CURSO.tipoPublicacao -> {
               loadEntity(arrayOf(Curso::class.java), 100, 0,
                       "Publicacao.tipo = ${TipoPublicacao.CURSO.tipoPublicacao}")
            }
            this == TipoPublicacao.DICA.tipoPublicacao -> {
               loadEntity(arrayOf(Dica::class.java), 100, 0,
                       "Publicacao.tipo = ${TipoPublicacao.DICA.tipoPublicacao}")
            }
            this == TipoPublicacao.NOTIFICACAO.tipoPublicacao -> {
               loadEntity(arrayOf(Publicacao::class.java), 100, 0,
                       "Publicacao.tipo = ${TipoPublicacao.NOTIFICACAO.tipoPublicacao}")
            }
         }
      }
   }

   internal fun adicionarPorTipo(adapter: NovidadeRecyclerAdapter) {
      // Clearing first keeps repeated refreshes from duplicating items.
      adapter.clear()
      with(requireArguments().getString("tipo")) {
         when {
            this == TipoPublicacao.CURSO.tipoPublicacao -> {
               adapter.addAll(Curso.list())
            }
            this == TipoPublicacao.DICA.tipoPublicacao -> {
               adapter.addAll(Dica.list())
            }
            this == TipoPublicacao.NOTIFICACAO.tipoPublicacao -> {
               adapter.addAll(Publicacao.list())
            }
         }
      }
      // The empty-list message depends only on the final count, so an unmatched tipo also shows
      // it.
      if (adapter.itemCount == 0) {
         show(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
      } else {
         hide(requireView().findViewById<TextView>(R.id.msg_lista_vazia))
      }
   }

   /**
    * When the permission is missing, this asks for it and returns false, and the share stops.
    * onRequestPermissionsResult later calls compartilhar again.
    */
   private fun writePermission(): Boolean {
      if (ContextCompat.checkSelfPermission(requireActivity(),
                      android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {

         requestPermissions(
                 arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                 MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE)
         return false
      }
      return true
   }

   private fun compartilhar(subtitulo: String, foto: ImageView) {
      imageView = foto
      shareText = subtitulo

      val share = Intent(Intent.ACTION_SEND)
      share.type = "image/*"
      share.putExtra(Intent.EXTRA_SUBJECT, subtitulo)
      // On Q and above the short-circuit skips the permission check, because the image is written
      // through MediaStore instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || writePermission()) {
         try {
            // Any failure to build the image URI is swallowed, so the chooser still opens with
            // only the subject and text.
            share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(foto))
         } catch (err: Exception) {
         }
         share.putExtra(Intent.EXTRA_TEXT, subtitulo)
         // Lets the receiving app read the content or FileProvider URI.
         share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
         startActivity(Intent.createChooser(share, resources.getString(R.string.app_name)))
      }
   }

   /**
    * Returns null when the view shows no BitmapDrawable, when the MediaStore insert returns null,
    * or when an IOException occurs.
    */
   private fun getLocalBitmapUri(imageView: ImageView?): Uri? {
      val drawable = imageView?.getDrawable()
      var bmpUri: Uri? = null
      if (drawable is BitmapDrawable) {
         val bmp = (imageView?.getDrawable() as BitmapDrawable).bitmap
         try {
            bmpUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               val resolver = context?.contentResolver
               val contentValues = ContentValues().apply {
                  // The millisecond timestamp gives each shared copy its own name.
                  put(MediaStore.MediaColumns.DISPLAY_NAME, "share_image_" + System.currentTimeMillis())
                  put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                  put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/ExampleStudio")
               }
               resolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)?.also { uri ->
                  // Write the image into the newly created media entry
                  resolver.openOutputStream(uri)?.use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
               }
            } else {
               // Before Q, the image is written to the public Downloads folder and exposed through
               // FileProvider under the authority packageName + ".provider".
               val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                     , "share_image_" + System.currentTimeMillis() + ".jpg")
               val out = FileOutputStream(file)
               bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)
               // The stream is closed only on success; an exception thrown by the compress call
               // skips this line.
               out.close()
               FileProvider.getUriForFile(requireActivity(),
                       SBApplication.getContext().getPackageName() + ".provider", file)
            }
         } catch (e: IOException) {
            e.printStackTrace()
         }
      }
      return bmpUri
   }

   override fun onRequestPermissionsResult(
           requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
      when (requestCode) {
         MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE -> {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               // The share is repeated only if an earlier attempt stored both values; a denied or
               // cancelled request does nothing.
               if (shareText != null && imageView != null) {
                  compartilhar(shareText!!, imageView!!)
               }
            }
            return
         }
      }
   }
}
