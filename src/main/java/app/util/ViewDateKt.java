package app.util;

import android.view.View;
import android.widget.TextView;

import com.genol.genolgcard.R;

import java.util.Date;

public final class ViewDateKt {
    public static final void setVisible(View $this$setVisible, boolean visible) {
        $this$setVisible.setVisibility(visible ? 0 : 8);
    }

    @android.annotation.SuppressLint("SimpleDateFormat")
    public static final void setDateText(TextView view, java.lang.String date) {
        if (date != null) {
            java.text.DateFormat isoFormat = new java.text.SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssZ");
            java.util.TimeZone gmt = java.util.TimeZone.getTimeZone("UTC");
            isoFormat.setTimeZone(gmt);
            try {
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd.MM.yyyy  HH:mm", java.util.Locale.GERMANY);
                java.util.Date mDate = isoFormat.parse(date);
                Date date_ = mDate;
                String output = sdf.format(date_);
                view.setText(output);
            } catch (Exception e) {
                e.printStackTrace();
                TextView textView = view;
                String string = view.getContext().getString(R.string.date_not_available);
                textView.setText(string);
            }
        } else {
            String string_ = view.getContext().getString(R.string.date_not_available);
            view.setText(string_);
        }
    }
}
