/*
 * Parses a news response body and publishes its item list as a success Resource.
 */
package app.receipts;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Response;
import com.google.gson.Gson;

import app.model.NewsODataResponse;
import app.model.Resource;

final class NewsListener<T> implements Response.Listener<String> {
    final MutableLiveData liveData;

    NewsListener(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void onResponse(String response) {
        NewsODataResponse news = new Gson().fromJson(response, NewsODataResponse.class);
        // Gson builds the holder through its no-arg constructor, so a body with no "value" key
        // yields an empty list.
        this.liveData.setValue(Resource.Companion.success(news.getValue()));
    }
}
