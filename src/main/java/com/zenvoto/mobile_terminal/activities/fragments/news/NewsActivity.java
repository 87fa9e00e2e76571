/*
 * Hosts the news screens: a toolbar activity with a back button and title view, whose container
 * starts with NewsListFragment. The NewsViewModel, built lazily through ViewModelFactory, drives
 * the toolbar binding's loading flag, which onCreate seeds once and the isLoading observer then
 * keeps in step. Fragments write the toolbar text through the overridden setTitle. Back navigation
 * pops fragments until only the list remains, then finishes with result code RETURN_TO_MAP.
 */
package com.zenvoto.mobile_terminal.activities.fragments.news;

import android.app.Application;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import kotlin.LazyKt;

import java.util.HashMap;

public final class NewsActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Result code set before finish() when back is pressed with one or no back-stack entries left.
     */
    private final int RETURN_TO_MAP = 12;
    /**
     * Built on first use, so getApplication() is only called once the activity is running.
     */
    private final kotlin.Lazy<app.util.ViewModelFactory> viewModelFactory$delegate =
            LazyKt.lazy(() -> new app.util.ViewModelFactory(
                    new Application[]{getApplication()}));
    /**
     * Resolved on first access through a ViewModelProvider scoped to this activity, so the same
     * NewsViewModel survives configuration changes.
     */
    private final kotlin.Lazy<com.zenvoto.mobile_terminal.activities.fragments.news.NewsViewModel> viewModel$delegate =
            LazyKt.lazy(() -> new ViewModelProvider(this, getViewModelFactory())
                    .get(com.zenvoto.mobile_terminal.activities.fragments.news.NewsViewModel.class));
    private app.databinding.ToolbarBinding binding;
    private java.util.HashMap<Integer, View> _$_findViewCache;
    
    private final app.util.ViewModelFactory getViewModelFactory() {
        return viewModelFactory$delegate.getValue();
    }
    
    private final com.zenvoto.mobile_terminal.activities.fragments.news.NewsViewModel getViewModel() {
        return viewModel$delegate.getValue();
    }
    
    private final void setContent() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.genol.genolgcard.R.id.container, NewsListFragment.Companion.newInstance());
        // The list itself goes on the back stack, so a count of 1 means only the list is showing;
        // onBackPressed relies on this.
        transaction.addToBackStack("NewsListFragment");
        transaction.commit();
    }
    
    /**
     * A null isLoading value shows the loading state here (true), whereas the seed in onCreate
     * treats null as false.
     */
    private final void subscribeToViewModel() {
        getViewModel().isLoading().observe(this,
                loading -> binding.setLoading(loading != null ? loading : true));
    }
    
    /**
     * Finds views in the activity's content and caches them; a stored null counts as a miss and is
     * searched again next call.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
    
    @java.lang.Override
    protected void onCreate(@org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, com.genol.genolgcard.R.layout.activity_news);
        binding.setLifecycleOwner(this);
        Boolean loading = getViewModel().isLoading().getValue();
        binding.setLoading(loading != null ? loading : false);
        ((ImageButton) _$_findCachedViewById(com.genol.genolgcard.R.id.back_button))
                .setOnClickListener(view -> onBackPressed());
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragments, and adding here again would stack a second list.
        if (savedInstanceState == null) {
            setContent();
        }
        subscribeToViewModel();
    }
    
    @java.lang.Override
    public void setTitle(@org.jetbrains.annotations.Nullable()
    java.lang.CharSequence title) {
        // Writes to the toolbar TextView instead of the framework title; the content view must
        // already be set, or the lookup returns null.
        TextView toolbarTitle = (TextView) _$_findCachedViewById(com.genol.genolgcard.R.id.activity_toolbar_title);
        toolbarTitle.setText(title);
    }
    
    @java.lang.Override
    public void onBackPressed() {
        // With the list plus a detail on the stack, for example a count of 2, pop back to the
        // list; at 1 or 0 leave the activity rather than pop to an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            setResult(RETURN_TO_MAP);
            finish();
        }
    }
    
    @java.lang.Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }
    
    public NewsActivity() {
        super();
    }
}
