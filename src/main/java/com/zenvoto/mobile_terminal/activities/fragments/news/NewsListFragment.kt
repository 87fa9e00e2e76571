/*
 * Shows a paged news list backed by an activity-scoped NewsViewModel. loadNews flags loading, the
 * newsRes observer appends each result to allNews, and the allNews observer refreshes the adapter
 * and the empty-list message. Swipe-to-refresh and the endless scroll listener both go through
 * loadNews. Setting selectedNews opens a detail fragment that replaces this one on the back stack.
 */
package com.zenvoto.mobile_terminal.activities.fragments.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.genol.genolgcard.R
import app.databinding.NewsBinding
import app.model.Status
import app.ui.adapter.NewsAdapter
import app.util.EndlessScrollListener
import app.util.ViewModelFactory

class NewsListFragment : Fragment() {

    private lateinit var binding: NewsBinding

    private val viewModelFactory: ViewModelFactory by lazy {
        ViewModelFactory(activity!!.application)
    }

    /**
     * The view model is scoped to the activity, so the loaded list survives while this fragment is
     * replaced by the detail view and then restored from the back stack.
     */
    private val viewModel: NewsViewModel by lazy {
        ViewModelProvider(activity!!, viewModelFactory).get(NewsViewModel::class.java)
    }

    /* Requests the next page of news and shows the loading overlay */
    private fun loadNews() {
        viewModel.isLoading.value = true
        viewModel.setLoading(true)
    }

    private fun subscribeToViewModel() {
        viewModel.newsRes.observe(viewLifecycleOwner, Observer {
            viewModel.isLoading.value = false

            // alreadyAddedNews lets each result be appended only once. LiveData hands its last
            // value to every new observer, for example after returning from the detail view, and
            // without the flag that page would be added again. An error appends an empty list, so
            // allNews still changes and the observers still run.
            if (!viewModel.alreadyAddedNews && it != null) {
                if (it.status == Status.ERROR) {
                    viewModel.addNewNews(arrayListOf())
                } else {
                    viewModel.addNewNews(it.data ?: arrayListOf())
                }
                viewModel.alreadyAddedNews = true
            }
        })

        viewModel.allNews.observe(viewLifecycleOwner, Observer {
            binding.root.findViewById<TextView>(R.id.noNotificationsMessageTv)?.visibility =
                if (it == null || it.isEmpty()) View.VISIBLE else View.GONE
            binding.newsList.adapter?.notifyDataSetChanged()
        })

        viewModel.selectedNews.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The value is cleared before navigating, so the value redelivered when observing
                // again does not reopen the same detail.
                viewModel.selectedNews.value = null
                val fr = DetailedNewsFragment()
                val bundle = Bundle()
                bundle.putString("header", it.headerText)
                bundle.putString("html", it.messageHtml)
                fr.arguments = bundle
                val transaction = activity!!.supportFragmentManager.beginTransaction()
                transaction.replace(R.id.container, fr)
                transaction.addToBackStack("DetailedNewsFragment")
                transaction.commit()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = getString(R.string.news)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_news, container, false)
        binding.setViewModel(viewModel)

        binding.swipeRefresh.setOnRefreshListener {
            binding.swipeRefresh.isRefreshing = false
            // Resets the scroll listener's shared count so that paging starts over with the
            // emptied list.
            EndlessScrollListener.lastTotalItemCount = 0
            viewModel.allNews.value = arrayListOf()
            loadNews()
        }

        val newsListRW = binding.newsList
        newsListRW.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        newsListRW.setHasFixedSize(true)
        newsListRW.adapter = NewsAdapter(viewModel)

        /* Endless scroll */
        newsListRW.addOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore() {
                val news = viewModel.allNews.value
                // Only a full last page means more may exist. With newsPageSize 10, a list of 20
                // items loads the next page and a list of 17 stops. An empty list (size 0) also
                // loads.
                if (news != null && news.size % viewModel.newsPageSize == 0)
                    loadNews()
            }
        })

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subscribed here because viewLifecycleOwner exists only once the view has been created.
        subscribeToViewModel()

        /* First page; coming back from a detail keeps the loaded list */
        if (viewModel.allNews.value.isNullOrEmpty()) {
            EndlessScrollListener.lastTotalItemCount = 0
            loadNews()
        }
    }

    companion object {
        fun newInstance(): NewsListFragment = NewsListFragment()
    }
}
