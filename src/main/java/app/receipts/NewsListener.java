package app.receipts;

import androidx.lifecycle.r;

import com.android.volley.Response;
import com.google.gson.Gson;

import app.model.NewsODataResponse;
import app.model.Resource;

final class NewsListener<T> implements Response.Listener<String> {
    final r liveData;

    NewsListener(r liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void onResponse(String response) {
        NewsODataResponse newsStr = (NewsODataResponse) new Gson().fromJson(response, NewsODataResponse.class);
        this.liveData.b(Resource.Companion.success(newsStr.getValue()));
    }
}
