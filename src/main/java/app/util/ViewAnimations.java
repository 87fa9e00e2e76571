/*
 * Animates a view's layout height over 300 ms by rewriting its height on each frame. One method
 * collapses or resizes the view to a target height and hides it at zero; the other reveals a view
 * from one height to another and then leaves it wrap-content.
 */
package app.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

public class ViewAnimations {

    public static void animateToHeight(final View v, final int height) {
        // Starts from the measured height, so the view must already have been measured, or it
        // animates from 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getMeasuredHeight(), height);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writing the params height alone has no effect until requestLayout makes the
                // parent lay the view out again.
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator also calls onAnimationEnd after a cancel, so this branch runs on
                // cancellation as well. A target of 0 makes the view GONE and leaves its height at
                // 0.
                if (height == 0) {
                    v.setVisibility(v.GONE);
                } else {
                    v.getLayoutParams().height = height;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    public static void expandToWrapContent(final View v, int from, int to) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The starting height and visibility are set before the animator runs, so the view appears
        // at the from height instead of flashing at its previous size.
        v.getLayoutParams().height = from;
        v.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(from,to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                v.requestLayout();
            }

        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the animation, the height goes back to wrap-content, so later content
                // changes resize the view instead of staying pinned at the to value.
                v.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        valueAnimator.setDuration(300);
        // The overshoot interpolator carries the height briefly past the to value before it
        // settles at it.
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.start();
    }

}
