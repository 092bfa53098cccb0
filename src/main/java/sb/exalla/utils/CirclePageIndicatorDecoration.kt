/*
 * Draws a row of line-segment page indicators below a RecyclerView that uses a
 * LinearLayoutManager, with the highlight sliding between pages as the list scrolls.
 * getItemOffsets reserves an indicatorHeight band under each item. onDrawOver centers the row in
 * that band and paints every segment in the inactive color. It then measures how far the first
 * visible item has scrolled out, and drawHighlights splits the highlight between that page and the
 * next. All sizes are derived from the system display density.
 */
package sb.exalla.utils

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CirclePageIndicatorDecoration : RecyclerView.ItemDecoration() {
    /**
     * Every size here is in pixels, computed in init from dp values.
     */
    private val indicatorHeight: Int
    private val indicatorItemPadding: Float
    private val indicatorItemLength: Float
    private val strokeWidth: Float
    /**
     * Reused by both draw methods, each of which sets its own color before drawing.
     */
    private val paint: Paint
    /**
     * Eases progress so the highlight moves slowly near page boundaries and faster mid-scroll.
     */
    private val interpolator: AccelerateDecelerateInterpolator

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val itemCount = parent.adapter?.itemCount
        // The !! throws if no adapter is attached.
        val totalLength = indicatorItemLength * itemCount!!
        val paddingBetweenItems = Math.max(0, itemCount - 1) * indicatorItemPadding
        val indicatorTotalWidth = totalLength + paddingBetweenItems
        // Centers the row; with density 2 and 3 items: 3×32 + 2×8 = 112, so a 400px-wide parent
        // starts at 144.
        val indicatorStartX = (parent.width - indicatorTotalWidth) / 2f
        // Vertical middle of the bottom band reserved by getItemOffsets.
        val indicatorPosY = parent.height - indicatorHeight / 2f
        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount)
        // Any other layout manager makes this cast throw.
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val activePosition = layoutManager.findFirstVisibleItemPosition()
        // With no visible item, only the inactive segments are drawn.
        if (activePosition == RecyclerView.NO_POSITION) {
            return
        }
        val activeChild = layoutManager.findViewByPosition(activePosition)
        val left = activeChild?.left
        val width = activeChild?.width
        // Fraction of the first visible item already scrolled out of view
        val progress = interpolator.getInterpolation(-left!!.toFloat() / width!!.toFloat())
        // left is zero when aligned and negative once scrolled; left -100 with width 400 gives a
        // raw 0.25 before easing.
        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount)
    }

    /**
     * Segment starts are spaced by length plus padding, matching the width used in onDrawOver.
     */
    private fun drawInactiveIndicators(c: Canvas, indicatorStartX: Float, indicatorPosY: Float, itemCount: Int) {
        paint.color = -0x777778
        val itemWidth = indicatorItemLength + indicatorItemPadding
        var start = indicatorStartX
        for (i in 0 until itemCount) {
            c.drawLine(start, indicatorPosY, start + indicatorItemLength, indicatorPosY, paint)
            start += itemWidth
        }
    }

    private fun drawHighlights(
        c: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        highlightPosition: Int,
        progress: Float,
        itemCount: Int
    ) {
        paint.color = Color.parseColor("#ed1742")
        val itemWidth = indicatorItemLength + indicatorItemPadding
        // Page aligned: the whole segment at the active position is highlighted.
        if (progress == 0f) {
            val highlightStart = indicatorStartX + itemWidth * highlightPosition
            c.drawLine(
                highlightStart,
                indicatorPosY,
                highlightStart + indicatorItemLength,
                indicatorPosY,
                paint
            )
        } else {
            // Mid-scroll, the current segment loses its leftmost partialLength and the next gains
            // that length, so the highlight always totals one segment; with length 32 and progress
            // 0.25, the current segment runs from +8 to +32 and the next from 0 to 8.
            var highlightStart = indicatorStartX + itemWidth * highlightPosition
            val partialLength = indicatorItemLength * progress
            c.drawLine(
                highlightStart + partialLength,
                indicatorPosY,
                highlightStart + indicatorItemLength,
                indicatorPosY,
                paint
            )
            // The last page has no following segment to fill.
            if (highlightPosition < itemCount - 1) {
                highlightStart += itemWidth
                c.drawLine(
                    highlightStart,
                    indicatorPosY,
                    highlightStart + partialLength,
                    indicatorPosY,
                    paint
                )
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Adds space below each item so the indicators do not overlap its content.
        outRect.bottom = indicatorHeight
    }

    companion object {
        /**
         * Pixels per dp, read once from system resources and shared by all instances.
         */
        val dp = Resources.getSystem().displayMetrics.density
    }

    /**
     * Fixed dp sizes: a 16dp band, a 2dp stroke, 16dp segments and 4dp gaps, drawn as anti-aliased
     * round-capped strokes.
     */
    init {
        indicatorHeight = (dp * 16).toInt()
        strokeWidth = dp * 2
        indicatorItemLength = dp * 16
        indicatorItemPadding = dp * 4
        interpolator = AccelerateDecelerateInterpolator()
        paint = Paint()
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
    }
}
