/*
 * Small display helpers that convert dp to pixels and scale a bitmap so its longer side equals a
 * given size while keeping the aspect ratio.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;

public class UiUtils {
    public static int dpToPx(Context context, int dp) {

        if (context != null) {
            // The cast truncates: at density 2.625, 10 dp gives 26.25 and returns 26 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
        // Without a context the dp value is returned unchanged as a pixel count.
        return dp;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Square images take the else branch. For example, 400x200 scaled to size 100 becomes
        // 100x50, with the short side rounded down by integer division.
        if (width > height) {
            return  Bitmap.createScaledBitmap(bitmap, size, height * size / width, false);
        } else {
            return  Bitmap.createScaledBitmap(bitmap,  width * size / height, size, false);
        }
    }
}
