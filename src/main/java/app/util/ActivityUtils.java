/*
 * Static helpers that act on an Activity's window and view tree: closing the soft keyboard,
 * turning a whole view hierarchy on or off, and judging from physical screen size whether the
 * device is a phone or a tablet. The methods share no state and can be called in any order.
 */
package app.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {
    public static void hideKeyboard(Activity activity) {
        // Does nothing for a null activity or one without a window. The decor view's token
        // identifies the window whose input method should close, so the focused view need not be
        // known.
        if (activity != null && activity.getWindow() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }
    /**
     * Recurses depth-first, so every descendant gets the same enabled and clickable state, not
     * just the direct children. The root itself only has setEnabled applied.
     */
    public static void setViewGroupEnabled(boolean enabled, ViewGroup vg) {
        vg.setEnabled(enabled);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enabled);
            child.setClickable(enabled);
            if (child instanceof ViewGroup) {
                setViewGroupEnabled(enabled, (ViewGroup) child);
            }
        }
    }
    // Returns true when the screen diagonal is below 7 inches (a phone).
    public static boolean isPhone(Activity a) {
        final double TABLET_SIZE_INCHES = 7.0;
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("Metrics", metrics.heightPixels + " " + metrics.widthPixels + " dpi" + metrics.xdpi + " " + metrics.ydpi);
        // Pixels divided by dots per inch give physical inches per axis. For example, 1080 px at
        // 420 dpi is about 2.57 in wide and 2340 px at 420 dpi is about 5.57 in tall, for a
        // diagonal of about 6.1 in, which counts as a phone.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        boolean isPhone = diagonalInches < TABLET_SIZE_INCHES;
        if (isPhone) {
            Log.d("Metrics", "Result: This is a phone");
        } else {
            Log.d("Metrics", "Result: This is a tablet");
        }
        return isPhone;
    }
}
