/*
 * Feeds a ViewPager with one page per image URL and lets the user drag and pinch-zoom each image.
 * instantiateItem inflates a page, loads its URL with Glide using the image-server headers from
 * the entity loader, and makes the adapter that image's touch listener. onTouch keeps a separate
 * matrix for each image view in a weak map. The gesture state (mode, start, mid, oldDist,
 * savedMatrix) is shared by all pages: a DOWN or POINTER_DOWN on one image sets it, and the MOVE
 * events that follow read it.
 */
package sb.exalla.view.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import java.util.ArrayList
import java.util.WeakHashMap

/**
 * Precisa usar uma classe para adaptar as imagens
 */
class VisualizadorImagensAdapter(private val context: Context, private val imagens: ArrayList<String>) : PagerAdapter(), View.OnTouchListener {

    private val inflater = LayoutInflater.from(context)

    // these matrices will be used to move and zoom image
    internal var matrix = Matrix()
    internal var savedMatrix = Matrix()
    /**
     * Keyed weakly by image view, so a page keeps its zoom and position while its view exists, and
     * the entry can go once the view is collected.
     */
    private val matrices = WeakHashMap<View, Matrix>()

    // we can be in one of these 3 states
    internal var mode = NONE

    // remember some things for zooming
    internal var start = PointF()
    internal var mid = PointF()
    internal var oldDist = 1f

    @SuppressLint("StaticFieldLeak")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.grid_single, container, false)
        val imageView = view.findViewById<ImageView>(R.id.publicacao_view_img)
        imageView.setOnTouchListener(this)

        val progressBar = view.findViewById<View>(R.id.imgProgress)

        // An empty entry is swapped for a fixed URL string because GlideUrl rejects an empty URL.
        // White shows while the image loads, and R.drawable.image_placeholder shows if the load
        // fails.
        Glide.with(context).load(GlideUrl(if (imagens[position] == "") "http://erro.erro" else imagens[position], (SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader).autenticarFtp() as Headers)).apply(RequestOptions().centerCrop().placeholder(ColorDrawable(Color.WHITE)).error(R.drawable.image_placeholder)).into(imageView)

        container.addView(view, 0)
        return view
    }

    override fun getCount(): Int {
        return imagens.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val view = v as ImageView
        // Points the shared matrix field at this view's own matrix, created as an identity matrix
        // on first touch; the MATRIX scale type makes the view draw through it.
        matrix = matrices.getOrPut(view) { Matrix() }
        view.scaleType = ImageView.ScaleType.MATRIX
        // Dump touch event to log
        dumpEvent(event)
        // Handle touch events here...
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Saves the matrix at touch-down so that each MOVE rebuilds from it instead of
                // adding to the previous step.
                savedMatrix.set(matrix)
                start.set(event.x, event.y)
                Log.d(TAG, "mode=DRAG")
                mode = DRAG
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                mode = NONE
                Log.d(TAG, "mode=NONE")
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                oldDist = spacing(event)
                Log.d(TAG, "oldDist=" + oldDist)
                // The 5-pixel floor keeps oldDist, which MOVE later divides by, away from zero.
                if (oldDist > 5f) {
                    savedMatrix.set(matrix)
                    midPoint(mid, event)
                    mode = ZOOM
                    Log.d(TAG, "mode=ZOOM")
                }
            }
            MotionEvent.ACTION_MOVE ->
                if (mode == DRAG) {
                    matrix.set(savedMatrix)
                    // Shifts by the offset from the touch-down point; down at (100, 200) and moved
                    // to (130, 180) gives a shift of (30, -20).
                    matrix.postTranslate(event.x - start.x, event.y - start.y)
                } else if (mode == ZOOM) {
                    val newDist = spacing(event)
                    Log.d(TAG, "newDist=" + newDist)
                    if (newDist > 5f) {
                        matrix.set(savedMatrix)
                        // Scales by the ratio of current to starting finger spread: a spread of
                        // 100 at POINTER_DOWN and 150 now scales by 1.5 around the midpoint.
                        val scale = newDist / oldDist
                        matrix.postScale(scale, scale, mid.x, mid.y)
                    }
                }
        }// Perform the transformation
        // The matrix is applied after every event, even ones that changed nothing. Returning true
        // keeps the gesture's later events coming to this listener.
        view.imageMatrix = matrix
        return true
    }

    /**
     * Show an event in the LogCat view, for debugging
     */
    private fun dumpEvent(event: MotionEvent) {
        val names = arrayOf("DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?")
        val sb = StringBuilder()
        val action = event.action
        val actionCode = action and MotionEvent.ACTION_MASK
        sb.append("event ACTION_").append(names[actionCode])
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer down and up, the action's upper bits carry the pointer index, which is
            // shifted out here.
            sb.append("(pid ").append(action shr MotionEvent.ACTION_POINTER_ID_SHIFT)
            sb.append(")")
        }
        sb.append("[")
        for (i in 0 until event.pointerCount) {
            sb.append("#").append(i)
            sb.append("(pid ").append(event.getPointerId(i))
            sb.append(")=").append(event.getX(i).toInt())
            sb.append(",").append(event.getY(i).toInt())
            if (i + 1 < event.pointerCount)
                sb.append(";")
        }
        sb.append("]")
        Log.d("Touch Events ---------", sb.toString())
    }

    /**
     * Determine the space between the first two fingers
     */
    private fun spacing(event: MotionEvent): Float {
        // Straight-line distance between pointers 0 and 1; pointers at (0, 0) and (3, 4) are 5
        // apart, which does not pass the 5-pixel check for zoom.
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private fun midPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        // Average of the two pointers; (0, 0) and (100, 40) give (50, 20).
        point.set(x / 2, y / 2)
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    /**
     * No pager state is kept, so neither the pages nor their matrices are restored.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    companion object {
        private const val TAG = "Touch"

        /**
         * These are the values of mode. UP or POINTER_UP sets it back to NONE, so lifting one of
         * two fingers ends the zoom, and MOVE does nothing until the next DOWN.
         */
        internal const val NONE = 0
        internal const val DRAG = 1
        internal const val ZOOM = 2
    }
}
