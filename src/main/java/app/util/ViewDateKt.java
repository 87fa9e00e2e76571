/*
 * Helpers for views: setVisible toggles between VISIBLE and GONE, and setDateText turns an
 * ISO-style timestamp string into a German-format date and time. A null string or any parse
 * failure shows the date_not_available string instead.
 */
package app.util;

import android.view.View;
import android.widget.TextView;

import com.genol.genolgcard.R;

import java.util.Date;

public final class ViewDateKt {
    public static final void setVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @android.annotation.SuppressLint("SimpleDateFormat")
    public static final void setDateText(TextView view, java.lang.String date) {
        if (date != null) {
            // The Z pattern letter reads a numeric offset such as +0200 from the input. The UTC
            // zone set next applies to the parser.
            java.text.DateFormat isoFormat = new java.text.SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssZ");
            java.util.TimeZone gmt = java.util.TimeZone.getTimeZone("UTC");
            isoFormat.setTimeZone(gmt);
            try {
                // The output formatter has no explicit zone, so the device's default time zone is
                // used. Two spaces separate the date from the time.
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd.MM.yyyy  HH:mm", java.util.Locale.GERMANY);
                Date parsedDate = isoFormat.parse(date);
                view.setText(sdf.format(parsedDate));
            } catch (Exception e) {
                e.printStackTrace();
                view.setText(view.getContext().getString(R.string.date_not_available));
            }
        } else {
            view.setText(view.getContext().getString(R.string.date_not_available));
        }
    }
}
