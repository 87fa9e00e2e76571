/*
 * A button that can swap its label for a spinning progress indicator while work runs. showLoading
 * disables it, saves the label and adds a ProgressBar to the parent RelativeLayout over the
 * button. stopShowingLoading removes that bar, re-enables the button and writes the saved label
 * back, so the two are meant to be called as a pair.
 */
package car.pace.pwakit.network

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import app.resources.ColorIds

class ProgressButton : AppCompatButton {

    /**
     * Kept from the constructor so showLoading can build the ProgressBar with the same context.
     */
    private lateinit var mContext: Context
    /**
     * Non-null only between a showLoading that found a RelativeLayout parent and the next
     * stopShowingLoading.
     */
    private var mLoadingProgress: ProgressBar? = null
    /**
     * Label to restore; set at construction and again each time showLoading clears the text.
     */
    private var mText: String = ""

    constructor(context: Context) : super(context) {
        mContext = context
        mText = text.toString()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        mText = text.toString()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        mText = text.toString()
    }

    fun showLoading() {
        isEnabled = false
        // Loading animation is only made compatible with the button parent being RelativeLayout
        val parent = parent
        // With any other parent the button is only disabled; its text stays and no bar is added.
        if (parent is RelativeLayout) {
            mText = text.toString()
            text = ""
            mLoadingProgress = ProgressBar(mContext)
            mLoadingProgress!!.isIndeterminate = true
            val animation = mLoadingProgress!!.indeterminateDrawable
            animation.setColorFilter(
                ContextCompat.getColor(
                    context,
                    ColorIds.text_light
                ), PorterDuff.Mode.MULTIPLY
            )
            // Square spinner slightly smaller than the button: a 120 px tall button gets a 105 by
            // 105 bar.
            val loadingDimen = height - inset
            val progressBarlayoutParams = RelativeLayout.LayoutParams(loadingDimen, loadingDimen)
            // These rules anchor to the button's id, so the button needs an id for the bar to sit
            // over it.
            progressBarlayoutParams.addRule(RelativeLayout.ALIGN_TOP, id)
            progressBarlayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, id)
            progressBarlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, id)
            mLoadingProgress!!.layoutParams = progressBarlayoutParams
            (this.parent as ViewGroup).addView(mLoadingProgress)
        }
    }

    fun stopShowingLoading() {
        isEnabled = true
        if (mLoadingProgress != null) {
            // The bar is hidden, detached from its parent and the reference dropped, so a second
            // call skips this block.
            mLoadingProgress!!.visibility = INVISIBLE
            (mLoadingProgress!!.parent as? ViewGroup)?.removeView(mLoadingProgress)
            mLoadingProgress = null
        }
        // Runs even when no bar was shown, writing back the label saved last.
        text = mText
    }

    companion object {

        /**
         * Pixel gap taken off the button height to size the spinner, shared by all instances.
         */
        private var inset = 15
    }
}
