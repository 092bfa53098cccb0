/*
 * Pages through tutorial images in a ViewPager and uses each ImageView itself as its page key.
 */
package sb.exalla.view.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

class TutorialPagerAdapter : PagerAdapter() {

    private val paginasTutorial = mutableListOf<ImageView>()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself, so an equality check is enough to match a
        // view with its key.
        return view == `object`
    }

    override fun getCount(): Int {
        return paginasTutorial.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(paginasTutorial[position])
        return paginasTutorial[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Only detaches the view; the ImageView stays in the list and is added back when its page
        // is instantiated again.
        container.removeView(obj as View)
    }

    fun addItem(image: ImageView){
        paginasTutorial.add(image)
        notifyDataSetChanged()
    }

    fun addAll(listImage : List<ImageView>){
        this.paginasTutorial.addAll(listImage)
        notifyDataSetChanged()
    }
}
