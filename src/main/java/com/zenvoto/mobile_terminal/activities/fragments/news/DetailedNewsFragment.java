/*
 * Shows one news item as HTML in a WebView inside a fragment. onCreateView reads the "header" and
 * "html" strings from the fragment arguments, writes the header into the host activity's title and
 * keeps the html in htmlMessage; onActivityCreated then finds the WebView through the view cache
 * and loads that html. onDestroyView resets the activity title to the news string and empties the
 * cache, so cached views never outlive the view hierarchy they came from.
 */
package com.zenvoto.mobile_terminal.activities.fragments.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

public final class DetailedNewsFragment extends androidx.fragment.app.Fragment {
    /**
     * Maps view ids to views found under getView(); created on first lookup and cleared in
     * onDestroyView so a recreated view is searched again.
     */
    private java.util.HashMap<Integer, View> _$_findViewCache;
    private java.lang.String htmlMessage;
    public static final com.zenvoto.mobile_terminal.activities.fragments.news.DetailedNewsFragment.Companion Companion =
            new com.zenvoto.mobile_terminal.activities.fragments.news.DetailedNewsFragment.Companion();
    
    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }
    
    /**
     * Returns the cached view or finds it under the root view and caches it; returns null without
     * caching while the fragment has no view, and a stored null counts as a miss, so it is
     * searched again next call.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = _$_findViewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
    
    @org.jetbrains.annotations.Nullable()
    @java.lang.Override
    public android.view.View onCreateView(@org.jetbrains.annotations.NotNull()
    android.view.LayoutInflater inflater, @org.jetbrains.annotations.Nullable()
    android.view.ViewGroup container, @org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity != null) {
            Bundle arguments = getArguments();
            activity.setTitle(arguments != null ? arguments.getString("header") : null);
        }
        Bundle arguments = getArguments();
        // Kept in a field because the WebView only exists after inflation; onActivityCreated reads
        // it.
        htmlMessage = arguments != null ? arguments.getString("html") : null;
        return inflater.inflate(com.genol.genolgcard.R.layout.fragment_news_detailed, container, false);
    }
    
    @java.lang.Override
    public void onActivityCreated(@org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WebView webView = (WebView) _$_findCachedViewById(com.genol.genolgcard.R.id.detailed_news_webview);
        WebSettings settings = webView.getSettings();
        settings.getJavaScriptEnabled();
        settings.setBuiltInZoomControls(true);
        // Fails with NullPointerException when the arguments carried no html string.
        if (htmlMessage == null) {
            throw new NullPointerException();
        }
        // Empty base and history URLs; the html is loaded as UTF-8 text/html.
        webView.loadDataWithBaseURL("", htmlMessage, "text/html", "UTF-8", "");
    }
    
    @java.lang.Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(com.genol.genolgcard.R.string.news));
        }
        _$_clearFindViewByIdCache();
    }
    
    public DetailedNewsFragment() {
        super();
    }
    
    public static final class Companion {
        
        /**
         * Returns a fragment with no arguments; "html" must be set through setArguments before its
         * view is created, or onActivityCreated throws.
         */
        public final com.zenvoto.mobile_terminal.activities.fragments.news.DetailedNewsFragment newInstance() {
            return new com.zenvoto.mobile_terminal.activities.fragments.news.DetailedNewsFragment();
        }
        
        private Companion() {
            super();
        }
    }
}
