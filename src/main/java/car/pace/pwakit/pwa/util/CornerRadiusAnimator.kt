/*
 * Animates a GradientDrawable's corners: each frame keeps the top-left and bottom-left corners at
 * the fixed radius and sets top-right and bottom-right to the animated value.
 */
package car.pace.pwakit.pwa.util

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

internal class CornerRadiusAnimator(
    private val drawable: GradientDrawable,
    private val radius: Float,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, or this cast throws.
        val updatedAnimationValue = animation.animatedValue as Float
        drawable.cornerRadii = floatArrayOf(
            radius,
            radius,
            updatedAnimationValue,
            updatedAnimationValue,
            updatedAnimationValue,
            updatedAnimationValue,
            radius,
            radius
        )
    }
}
