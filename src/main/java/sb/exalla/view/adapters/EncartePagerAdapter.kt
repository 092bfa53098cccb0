/*
 * Pages a list of zoomable image views the same way as a plain view pager: each stored view is
 * added to the container on instantiate, returned as its own key and removed on destroy.
 */
package sb.exalla.view.adapters

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.jsibbold.zoomage.ZoomageView

class EncartePagerAdapter : PagerAdapter() {

    private val imageList = ArrayList<ZoomageView>()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return imageList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = imageList[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    fun addItem(imageView: ZoomageView) {
        imageList.add(imageView)
        notifyDataSetChanged()
    }

    /**
     * Returns -1 when the view was never added.
     */
    fun positionOf(imageView: ZoomageView): Int {
        return imageList.indexOf(imageView)
    }

    /**
     * Returns the internal list itself; changes made through it are not announced to the pager
     * until notifyDataSetChanged is called.
     */
    fun getObjectList(): ArrayList<ZoomageView> {
        return imageList
    }
}
