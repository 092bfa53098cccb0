// Stand-in for the uk.co.talnonia.android_fab library (speed-dial floating action button, not served by any registry): a small working replacement with only the members this project calls.
package uk.co.talnonia.android_fab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import uk.co.talnonia.android_fab.extensions.clearParentAlignmentRules

/**
 * A floating action button (cardView) in a corner of this layout; with a SpeedDialMenuAdapter that has items,
 * a click opens a speed-dial menu: the items stack up from the button over a content cover, a click on an
 * item goes to the adapter, a click on the cover or the button closes it.
 */
class FloatingActionButton : RelativeLayout {

    companion object {
        const val POSITION_TOP = 1
        const val POSITION_BOTTOM = 2
        const val POSITION_START = 4
        const val POSITION_END = 8
        const val POSITION_LEFT = 16
        const val POSITION_RIGHT = 32

        private const val ANIMATION_DURATION = 200L
    }

    private var buttonPosition = POSITION_BOTTOM or POSITION_END
    private var onClickListener: OnClickListener? = null
    private var speedDialMenuOpenListener: SpeedDialMenuOpenListener? = null
    private var speedDialMenuCloseListener: SpeedDialMenuCloseListener? = null
    private var speedDialMenuAdapter: SpeedDialMenuAdapter? = null
    private var speedDialMenuOpen = false
    private val speedDialMenuViews = ArrayList<ViewGroup>()

    private lateinit var contentCover: View
    private lateinit var iconView: ImageView

    /** The round button itself. */
    lateinit var cardView: CardView
        private set

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private fun initView() {
        contentCover = View(context).apply {
            setBackgroundColor(0xccffffff.toInt())
            alpha = 0f
            visibility = View.GONE
        }
        addView(contentCover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        cardView = CardView(context).apply {
            radius = dp(28).toFloat()
            cardElevation = dp(6).toFloat()
            setCardBackgroundColor(0xff0099ff.toInt())
        }
        iconView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER }
        cardView.addView(iconView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(cardView, LayoutParams(dp(56), dp(56)).apply { setMargins(dp(16), dp(16), dp(16), dp(16)) })

        setViewLayoutParams(cardView)
        cardView.setOnClickListener {
            val adapter = speedDialMenuAdapter
            if (adapter != null && adapter.isEnabled() && adapter.getCount() > 0) {
                toggleSpeedDialMenu()
            } else {
                onClickListener?.onClick(this)
            }
        }
    }

    private fun setViewLayoutParams(view: View) {
        val layoutParams = view.layoutParams as LayoutParams
        layoutParams.clearParentAlignmentRules()

        if (buttonPosition and POSITION_TOP > 0) layoutParams.addRule(ALIGN_PARENT_TOP)
        if (buttonPosition and POSITION_BOTTOM > 0) layoutParams.addRule(ALIGN_PARENT_BOTTOM)
        if (buttonPosition and POSITION_START > 0) layoutParams.addRule(ALIGN_PARENT_START)
        if (buttonPosition and POSITION_END > 0) layoutParams.addRule(ALIGN_PARENT_END)
        if (buttonPosition and POSITION_LEFT > 0) layoutParams.addRule(ALIGN_PARENT_LEFT)
        if (buttonPosition and POSITION_RIGHT > 0) layoutParams.addRule(ALIGN_PARENT_RIGHT)

        view.layoutParams = layoutParams
    }

    fun setButtonPosition(position: Int) {
        buttonPosition = position
        setViewLayoutParams(cardView)
        speedDialMenuViews.forEach { setViewLayoutParams(it) }
    }

    fun setButtonBackgroundColour(colour: Int) {
        cardView.setCardBackgroundColor(colour)
    }

    fun setButtonIconResource(icon: Int) {
        iconView.setImageResource(icon)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }

    fun setOnSpeedDialMenuOpenListener(listener: SpeedDialMenuOpenListener?) {
        speedDialMenuOpenListener = listener
    }

    fun setOnSpeedDialMenuCloseListener(listener: SpeedDialMenuCloseListener?) {
        speedDialMenuCloseListener = listener
    }

    fun setSpeedDialMenuAdapter(adapter: SpeedDialMenuAdapter?) {
        speedDialMenuAdapter = adapter
        rebuildSpeedDialMenu()
    }

    fun openSpeedDialMenu() {
        if (!speedDialMenuOpen) toggleSpeedDialMenu()
    }

    fun closeSpeedDialMenu() {
        if (speedDialMenuOpen) toggleSpeedDialMenu()
    }

    fun isSpeedDialMenuOpen() = speedDialMenuOpen

    /** Builds the item views again from the adapter (closed). */
    fun rebuildSpeedDialMenu() {
        speedDialMenuViews.forEach { removeView(it) }
        speedDialMenuViews.clear()
        speedDialMenuOpen = false

        val adapter = speedDialMenuAdapter ?: return
        for (i in 0 until adapter.getCount()) {
            val menuItem = adapter.getMenuItem(context, i)

            val label = TextView(context).apply {
                text = menuItem.label
                setTextColor(Color.DKGRAY)
                setPadding(dp(8), dp(4), dp(8), dp(4))
            }
            val card = CardView(context).apply {
                radius = dp(20).toFloat()
                setCardBackgroundColor(adapter.getBackgroundColour(i))
            }
            card.addView(ImageView(context).apply {
                setImageDrawable(menuItem.icon)
                scaleType = ImageView.ScaleType.CENTER
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(label, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                addView(card, LinearLayout.LayoutParams(dp(40), dp(40)).apply { setMargins(dp(8), 0, dp(8), 0) })
                alpha = 0f
                visibility = View.GONE
                tag = i
                setOnClickListener { v ->
                    if (adapter.onMenuItemClick(v.tag as Int)) closeSpeedDialMenu()
                }
            }
            addView(row, indexOfChild(cardView), LayoutParams(LayoutParams.WRAP_CONTENT, dp(56)).apply {
                setMargins(dp(16), dp(16), dp(16), dp(16))
            })
            setViewLayoutParams(row)
            speedDialMenuViews.add(row)
        }
    }

    private fun toggleSpeedDialMenu() {
        speedDialMenuOpen = !speedDialMenuOpen
        val open = speedDialMenuOpen

        if (open) speedDialMenuOpenListener?.onOpen(this) else speedDialMenuCloseListener?.onClose(this)

        contentCover.visibility = View.VISIBLE
        contentCover.isClickable = open
        contentCover.setOnClickListener(if (open) OnClickListener { closeSpeedDialMenu() } else null)
        contentCover.animate()
            .alpha(if (open) 1f else 0f)
            .setDuration(ANIMATION_DURATION)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!speedDialMenuOpen) contentCover.visibility = View.GONE
                }
            })

        val distance = if (cardView.height > 0) cardView.height.toFloat() else dp(56).toFloat()
        val direction = if (buttonPosition and POSITION_TOP > 0) 1 else -1
        speedDialMenuViews.forEachIndexed { i, v ->
            if (open) v.visibility = View.VISIBLE
            v.animate()
                .translationY(if (open) (i + 1.125f) * distance * direction else 0f)
                .alpha(if (open) 1f else 0f)
                .setDuration(ANIMATION_DURATION)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (!speedDialMenuOpen) v.visibility = View.GONE
                    }
                })
        }
    }
}
