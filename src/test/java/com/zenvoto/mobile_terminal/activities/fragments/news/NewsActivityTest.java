/*
 * Drives the news screen end to end: it logs in, taps the news item of the bottom navigation, and
 * builds NewsActivity from the intent that tap started, since Robolectric records started
 * activities instead of launching them. It then waits for a first page of 20 rows, scrolls to the
 * end of that page so the second page adds a 21st row, and opens that row. Last, it checks the
 * toolbar title and the HTML handed to the detail web view.
 */
package com.zenvoto.mobile_terminal.activities.fragments.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppDriver;

/** News: the user's mandator's news page by page, and one news in detail (job C5). */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @Test
    public void pagesThroughTheNewsAndOpensOne() {
        MainActivity main = AppDriver.login("news@example.com", "News123!");
        ((NavigationView) main.findViewById(R.id.nvViewBottom)).getMenu().performIdentifierAction(R.id.news_item, 0);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                SelectPumpFragmentTest.started(main, NewsActivity.class).intent).setup().get();
        RecyclerView list = news.findViewById(R.id.news_rv);
        // Waits for 20 items in the adapter and for row 0 to be bound, so that the texts checked
        // next come from rows that are laid out.
        assertTrue(AppDriver.await(() -> list.getAdapter().getItemCount() == 20 && list.findViewHolderForAdapterPosition(0) != null, 10000));
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("Notice 21"));
        list.scrollToPosition(19); // the end of the first page loads the next one
        assertTrue(AppDriver.await(() -> list.getAdapter().getItemCount() == 21, 10000));

        list.scrollToPosition(20);
        assertTrue(AppDriver.await(() -> list.findViewHolderForAdapterPosition(20) != null, 5000));
        // Position 20 is the one row that the second page added, and clicking it leads to the
        // detail web view titled Notice 1.
        list.findViewHolderForAdapterPosition(20).itemView.performClick();
        assertTrue(AppDriver.await(() -> news.findViewById(R.id.detailed_news_webview) != null, 5000));
        assertEquals("Notice 1", ((TextView) news.findViewById(R.id.activity_toolbar_title)).getText().toString());
        WebView page = news.findViewById(R.id.detailed_news_webview);
        // The shadow keeps the arguments of the last loadDataWithBaseURL call, so the detail text
        // is read from the HTML that the screen passed in.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Notice number 1."));
    }
}
