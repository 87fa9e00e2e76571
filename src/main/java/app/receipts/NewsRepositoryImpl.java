/*
 * Builds an OData query for one page of news items for the stored mandator, queues it, and returns
 * LiveData that the news listeners fill.
 */
package app.receipts;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.genol.genolgcard.R;

import app.model.NewsItem;
import app.model.Resource;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.List;

public final class NewsRepositoryImpl {
    public LiveData<Resource<List<NewsItem>>> getNews(Context context, int page, int pageSize) {
        MutableLiveData<Resource<List<NewsItem>>> newsLiveData = new MutableLiveData<>();
        // page is 1-based, since $skip is (page - 1) * pageSize; for example, page 3 with pageSize
        // 10 gives $top=10&$skip=20. Results are filtered to MessageType News and ordered by
        // StartDate, newest first.
        String url = PaymentConstants.baseUrl + "/odata/News?$top=" + pageSize + "&$skip=" + ((page - 1) * pageSize) + "&$filter=(MandatorGuid eq '" + PrefsUtils.getString(context, "mandator_guid_key") + "' and MessageType eq 'News')&$orderBy=StartDate desc";
        final NewsRequest request = new NewsRequest(
                context, url, newsLiveData, Request.Method.GET, url,
                new NewsListener<>(newsLiveData), new NewsErrorListener(newsLiveData));
        // A single attempt with no retries, using a timeout taken from a resource integer.
        request.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.default_timeout),
                0, 0.0F));
        RequestDispatcher.Companion.add(context, request);
        return newsLiveData;
    }
}
