/*
 * A full-screen dialog fragment showing tutorial images as ViewPager pages, with a circle
 * indicator bound to the same pager. Pages come from a Serializable ArrayList of Drawables under
 * "paginasTutorial" in the arguments. When that key or the whole arguments bundle is missing, they
 * come from a reflective scan of R.drawable. Each image is stretched with FIT_XY, and the exit
 * button dismisses the dialog.
 */
package sb.exalla.view.dialogs

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.viewpagerindicator.CirclePageIndicator

import sb.exalla.R
import sb.exalla.view.adapters.TutorialPagerAdapter

class TutorialFullScreenDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tutorial_fullscreen_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = TutorialPagerAdapter()
        requireView().findViewById<ViewPager>(R.id.tutorial_viewpager).adapter = adapter
        // The indicator is bound right after the adapter is set, and the pages are added to that
        // adapter afterwards.
        requireView().findViewById<CirclePageIndicator>(R.id.indicator).setViewPager(requireView().findViewById<ViewPager>(R.id.tutorial_viewpager))

        arguments?.also { bundle ->
            if (bundle.containsKey("paginasTutorial")) {
                (bundle.getSerializable("paginasTutorial") as ArrayList<*>).forEach {
                    val drawable = it as Drawable
                    val view = ImageView(context)
                    view.setImageDrawable(drawable)
                    // FIT_XY fills the whole page, ignoring the image's aspect ratio.
                    view.scaleType = ImageView.ScaleType.FIT_XY
                    adapter.addItem(view)
                }
            } else {
                // Without given pages, every drawable named img_tutorial* becomes a page
                val drawableResources = android.R.drawable()
                // getDeclaredFields returns fields in no particular order, so page order is not
                // guaranteed to follow the resource names.
                val drawable = R.drawable::class.java.getDeclaredFields()
                for (drawableField in drawable) {
                    try {
                        // The fields are static, so the instance passed is ignored; any field that
                        // fails to read is skipped by the empty catch.
                        val resourceId = drawableField.getInt(drawableResources)
                        val fieldName = drawableField.name
                        // Anchored at the start: "img_tutorial_1" matches, while "bg_img_tutorial"
                        // does not.
                        if (fieldName.contains("^img_tutorial".toRegex())) {
                            val view = ImageView(context)
                            view.setImageDrawable(ContextCompat.getDrawable(requireContext(), resourceId)!!)
                            view.scaleType = ImageView.ScaleType.FIT_XY
                            adapter.addItem(view)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        } ?: run {
            // Same scan as above, used when the fragment has no arguments bundle at all.
            val drawableResources = android.R.drawable()
            val drawable = R.drawable::class.java.getDeclaredFields()
            for (drawableField in drawable) {
                try {
                    val resourceId = drawableField.getInt(drawableResources)
                    val fieldName = drawableField.name
                    if (fieldName.contains("^img_tutorial".toRegex())) {
                        val view = ImageView(context)
                        view.setImageDrawable(ContextCompat.getDrawable(requireContext(), resourceId)!!)
                        view.scaleType = ImageView.ScaleType.FIT_XY
                        adapter.addItem(view)
                    }
                } catch (e: Exception) {
                }
            }
        }

        requireView().findViewById<Button>(R.id.sair_btn).setOnClickListener { dismiss() }
    }

    /**
     * The style is set in onCreate because the dialog is built later with that style, so setting
     * it afterwards would have no effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }
}
