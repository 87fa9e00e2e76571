/*
 * Holds the news list for a screen and loads it page by page from NewsRepositoryImpl. Calling
 * setLoading(true) feeds loadTrigger, whose switchMap calls requestNewsData and exposes the
 * repository's Resource LiveData as newsRes. Any other value swaps in AbsentLiveData instead. The
 * caller appends each loaded page with addNewNews; the size of that list then decides which page
 * is requested next.
 */
package com.zenvoto.mobile_terminal.activities.fragments.news

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.model.NewsItem
import app.model.Resource
import app.receipts.NewsRepositoryImpl
import app.util.AbsentLiveData

class NewsViewModel (application: Application) : AndroidViewModel(application) {
    private val newsRepository = NewsRepositoryImpl()

    val isLoading = MutableLiveData<Boolean>()
    val allNews : MutableLiveData<List<NewsItem>> = MutableLiveData()
    val selectedNews : MutableLiveData<NewsItem> = MutableLiveData()


    var newsPageSize = 20
    var newsPage = 1
    var alreadyAddedNews = false

    init {
        // allNews starts as an empty ArrayList, so the !! in requestNewsData and the cast in
        // addNewNews have a list to work on.
        allNews.value = ArrayList()
        isLoading.value = false
    }

    private val loadTrigger = MutableLiveData<Boolean>()
    val newsRes = Transformations.switchMap(loadTrigger) { state ->     // Loads news only when loadTrigger is TRUE, otherwise an empty LiveData is used.
        if (state != null && state) {
            requestNewsData()
        } else {
            (AbsentLiveData.Companion as AbsentLiveData.Companion).create()
        }
    }

    private fun requestNewsData(): LiveData<Resource<List<NewsItem>>>{
        alreadyAddedNews = false
        newsPage = 1
        // The page comes from the items already held. With page size 20 and 45 items, 45/20 = 2,
        // so page 3 is requested; fewer than 20 items keeps page 1.
        if (allNews.value!!.size >= newsPageSize ){
            newsPage = (allNews.value!!.size/newsPageSize) + 1
        }

        return newsRepository.getNews(getApplication(), newsPage ,newsPageSize)
    }

    fun onSelectedNews(position : Int) {
        selectedNews.value = allNews.value?.get(position)
    }

    fun addNewNews(data: List<NewsItem>) {
        val list = allNews.value
        // Relies on allNews holding an ArrayList; it grows in place and is reassigned so observers
        // are notified.
        val holder = list as ArrayList<NewsItem>
        holder.addAll(data)
        allNews.value = holder
    }

    fun setLoading(value: Boolean) {
        loadTrigger.value = value
    }

}
