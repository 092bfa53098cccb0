/*
 * Pages a list of ready-made ImageViews. instantiateItem adds the stored view to the container and
 * returns that same view as the page key, which is why isViewFromObject compares by identity and
 * destroyItem removes the key as a view.
 */
package sb.exalla.view.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

class ApresentacaoViewPagerAdapter : PagerAdapter(){

    private val listaTelasApresentacao = ArrayList<ImageView>()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return listaTelasApresentacao.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(listaTelasApresentacao[position])
        return listaTelasApresentacao[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as ImageView)
    }

    /**
     * Pages can only be appended; each addition refreshes the pager.
     */
    fun addItem(imageView: ImageView){
        listaTelasApresentacao.add(imageView)
        notifyDataSetChanged()
    }

}
