package sb.exalla.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager cuja troca de página pelo gesto de arrastar pode ser desligada (isEnableSwipe = false);
 * setCurrentItem continua funcionando.
 */
class SwipableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    var isEnableSwipe = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = isEnableSwipe && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = isEnableSwipe && super.onTouchEvent(ev)
}
