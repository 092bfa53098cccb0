/*
 * Shows a product's photo gallery in a dialog. onCreate turns the product's gallery string into a
 * URL list, sizes the window and passes the list to testImagesAndUpdateList. That method sends an
 * authenticated HEAD request for each URL on a background coroutine and keeps the URLs answered
 * with 200. When the coroutine ends, criarVisualizador runs on the UI thread and binds the kept
 * URLs to a swipeable pager with a page indicator and left/right arrow buttons. The arrow click
 * handlers and the page listener read the pager's current item to decide which arrows stay
 * visible.
 */
package sb.exalla.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import sb.exalla.R
import sb.exalla.custom.SwipableViewPager
import sb.exalla.extensions.runOnUiThread
import sb.exalla.model.AppContext
import sb.exalla.model.Produto
import sb.exalla.view.adapters.VisualizadorImagensAdapter

class FotosProdutoDialog(context: Context, private val produto: Produto) :
    Dialog(context, R.style.MaterialDialog) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.setContentView(R.layout.fotos_produto_dialog_layout)

        // The gallery comes as a JSON-like array string: strip brackets and quotes, unescape slashes, split on commas
        val url = produto.galeria_url_medio?.replace("[\\[|\\]]|[\"]".toRegex(), "")?.replace("\\/", "/")
            ?.split(", ?".toRegex())

        // Stretches the dialog to full width, lets height follow content and centres it; assigning
        // the attributes back is what applies the change.
        val paramsLcl = window?.attributes
        val widthLcl = ViewGroup.LayoutParams.MATCH_PARENT
        val heightLcl = ViewGroup.LayoutParams.WRAP_CONTENT
        paramsLcl?.width = widthLcl
        paramsLcl?.height = heightLcl
        paramsLcl?.gravity = Gravity.CENTER
        window?.attributes = paramsLcl
        // A product with no gallery string passes null here, which becomes an empty list below.
        testImagesAndUpdateList(url, produto.descricao, false)
    }

    private fun testImagesAndUpdateList(
        list: List<String>?,
        descricao: String,
        oferta: Boolean
    ) {
        // Copy of the incoming URLs; newImageList is filled by the coroutine and read only in the
        // completion handler.
        val imageList = ArrayList<String>()

        val newImageList = ArrayList<String>()
        if (list != null) {
            imageList.addAll(list)
        }
        // Credentials are read once, before launching, and reused for every request.
        val appContext = AppContext.getFirst()
        GlobalScope.launch {
            // Keep only the images the server answers with HTTP 200
            imageList.forEach { s ->
                var con: HttpURLConnection? = null
                try {
                    val url = URL(s)
                    con = url.openConnection() as HttpURLConnection
                    // HEAD returns only the status, so no image bytes are downloaded.
                    con.requestMethod = "HEAD"
                    con.setRequestProperty(
                        "Authorization", getB64Auth(
                            appContext.imgMctSrvUser, appContext.imgMctSrvPass
                        )
                    )
                    // Any other status, such as 401 or 404, drops the URL.
                    if (con.responseCode == 200) {
                        newImageList.add(s)
                    }


                } catch (e: Exception) {
                    // Unreachable image: left out of the list
                } finally {
                    con?.disconnect()
                }
            }

        }.invokeOnCompletion {
            // The completion handler may run on a background thread, so the view work is posted to
            // the UI thread.
            runOnUiThread {
                // If every check failed but URLs existed, the first one is still shown; e.g. three
                // URLs all returning 404 give a one-image viewer. With no URLs the list stays
                // empty.
                if (newImageList.size == 0 && imageList.size > 0) newImageList.add(imageList[0])
                criarVisualizador(newImageList, descricao, oferta)
            }

        }

    }

    private fun criarVisualizador(
        imageList: ArrayList<String>,
        descricao: String,
        oferta: Boolean
    ) {

        val leftNav = findViewById<ImageButton>(R.id.left_nav)
        val rigthNav = findViewById<ImageButton>(R.id.right_nav)
        val button = findViewById<Button>(R.id.ok_btn)
        val textView = findViewById<TextView>(R.id.id_txt_titulo)
        textView.text = descricao
        val viewPager = findViewById<SwipableViewPager>(R.id.viwer_page)
        viewPager.isEnableSwipe = true
        val indicator = findViewById<SmartTabLayout>(R.id.indicator);

        // With a single image, the indicator and both arrows are hidden and swiping is disabled.
        if (imageList.size == 1) {
            indicator.visibility = View.GONE
            leftNav?.visibility = View.GONE
            rigthNav?.visibility = View.GONE
            viewPager.isEnableSwipe = false
        }

        val adapter =
            VisualizadorImagensAdapter(
                context, imageList
            )
        viewPager.adapter = adapter
        indicator.setViewPager(viewPager)
        // The pager starts at page 0, so there is nothing to the left.
        leftNav?.visibility = View.GONE
        leftNav.setOnClickListener {
            rigthNav?.visibility = View.VISIBLE
            // Moving back from page 1 lands on page 0, where the left arrow must hide.
            if (viewPager.currentItem == 1) {
                leftNav?.visibility = View.GONE
                viewPager.setCurrentItem(viewPager.currentItem - 1, true)
            } else {
                leftNav?.visibility = View.VISIBLE
                viewPager.setCurrentItem(viewPager.currentItem - 1, true)
            }
        }
        rigthNav.setOnClickListener {
            leftNav?.visibility = View.VISIBLE
            // count == currentItem + 2 means the next page is the last; e.g. with 4 images on page
            // 2, it moves to page 3 and hides the right arrow.
            if (viewPager.adapter != null && viewPager.adapter!!.count == viewPager.currentItem + 2) {
                rigthNav?.visibility = View.GONE
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            } else {
                rigthNav?.visibility = View.VISIBLE
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            }
        }
        // Keeps the arrows in step when the user swipes instead of tapping; only needed when there
        // is more than one page.
        if (imageList.size > 1) {
            val adapter = viewPager.adapter
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }


                // The last page hides the right arrow, page 0 hides the left one, and any middle
                // page shows both.
                override fun onPageSelected(position: Int) {
                    if (adapter != null && position == adapter.count - 1) {
                        rigthNav?.visibility = View.GONE
                        leftNav?.visibility = View.VISIBLE
                    } else if (position == 0) {
                        rigthNav?.visibility = View.VISIBLE
                        leftNav?.visibility = View.GONE
                    } else {
                        rigthNav?.visibility = View.VISIBLE
                        leftNav?.visibility = View.VISIBLE
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
        button.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Builds an HTTP Basic header value from "login:pass"; URL_SAFE replaces '+' and '/' with '-'
     * and '_', and NO_WRAP keeps the value on one line.
     */
    private fun getB64Auth(login: String, pass: String): String {
        val source = "$login:$pass"
        return "Basic " + Base64.encodeToString(source.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
    }


}
