/*
 * Hosts a two-tab screen that switches between a map page and a station list page through a
 * ViewPager linked to a TabLayout. onCreate caches the host activity. onCreateView then sets up
 * the host's screen controls, attaches the adapter to the pager, links the tab strip, adds both
 * page fragments and replaces each tab with a custom icon-and-title view. The inner adapter keeps
 * parallel lists of fragments, titles and icons that must stay index-aligned. onDestroyView tears
 * the pages down and drops the view references. onPause hides the host's loading indicator unless
 * a station action is pending.
 */
package com.zenvoto.mobile_terminal.activities.screens.stations;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.genol.genolgcard.R;
import com.google.android.material.tabs.TabLayout;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.station.map.StationMapFragment;

import java.util.ArrayList;
import java.util.List;

public class StationTabsFragment extends Fragment {

    /**
     * Captured in onCreate. It is cast to ScreenView and VisibilityListener, so the host activity
     * must implement both.
     */
    private FragmentActivity hostActivity;

    TabsAdapter tabsAdapter;

    ViewPager viewPager;

    TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_stations_view_tabs, container, false);

        // All tab setup depends on the host activity; without one, the inflated layout is returned
        // unconfigured.
        if (hostActivity != null) {
            ((ScreenView) hostActivity).setBackButtonVisibility(View.GONE);
            ((ScreenView) hostActivity).showMessage(this.getString(R.string.select_opt_activity_title));

            ((ScreenView) hostActivity).setButtonsEnabled(true, true);
            ((ScreenView) hostActivity).setMenuItemChecked(0,true);

            // Pages are managed by the activity's fragment manager, not by this fragment's child
            // manager, which is why onDestroyView removes them explicitly.
            tabsAdapter = new TabsAdapter(hostActivity.getSupportFragmentManager());

            viewPager = v.findViewById(R.id.terminals_pumps_vp);
            // Keeps one page on each side of the current one alive, so with two tabs both pages
            // stay loaded.
            viewPager.setOffscreenPageLimit(1);
            // The adapter is attached before the tabs are linked and before pages are added. Each
            // later addFragment notifies the adapter, and that refreshes both the pager and the
            // linked TabLayout.
            setupViewPager();

            tabLayout = v.findViewById(R.id.view_type_tabs);
            tabLayout.setupWithViewPager(viewPager);

            // Insertion order fixes the positions: the map is index 0 and gets the left tab
            // layout, the list is index 1 and gets the right one.
            tabsAdapter.addFragment(StationMapFragment.getInstance(), this.getString(R.string.title_map),R.drawable.ic_map);
            tabsAdapter.addFragment(SelectStationFragment.getInstance(),this.getString(R.string.title_list), R.drawable.ic_list);

            // Must run after both pages are added, because it walks the tabs that the TabLayout
            // generated from the adapter.
            setupTabIcons();
        }

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }

    /**
     * Swaps each generated tab's content for the adapter's custom view, then removes the padding
     * around every tab view.
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab  tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabsAdapter.createTabView(i));
            }
        }
        
        // The TabLayout's first child is its internal strip, which holds one view per tab; zeroing
        // their padding keeps the custom views from being inset.
        ViewGroup topLevelLayout = (ViewGroup) tabLayout.getChildAt(0);

        for(int i = 0; i < topLevelLayout.getChildCount(); i++) {
            topLevelLayout.getChildAt(i).setPadding(0, 0, 0, 0);
        }

    }

    /**
     * The adapter is attached only while this fragment has an activity; otherwise the pager is
     * left without an adapter.
     */
    private void setupViewPager() {
        if ( null != this.getActivity() ) {
            viewPager.setAdapter(tabsAdapter);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the page fragments and removes them from the activity's fragment manager before
        // the references are dropped, since they were added there and not to this fragment.
        tabsAdapter.clearTabs();
        viewPager = null;
        tabsAdapter = null;
        tabLayout = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A static flag read from SelectStationFragment; while it is set, the loading indicator is
        // left showing when this screen pauses.
        if (!SelectStationFragment.stationActionPending) {
            if (hostActivity != null) ((VisibilityListener)hostActivity).hideLoading();
        }
    }

    /**
     * Pager adapter backed by three lists; the fragment, title and icon for a position all come
     * from the same index.
     */
    class TabsAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private final List<Integer> icons = new ArrayList<>();

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Returning null means no page state is written into the pager's saved state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Any exception while restoring is logged and swallowed, so a restore failure does not
            // propagate to the pager.
            try {
                super.restoreState(state, loader);
            } catch (Exception e) {
                Log.e("TAG", "Error Restore State of Fragment : " + e.getMessage(), e);
            }
        }

        /**
         * After the superclass detaches the page, an in-range page is also removed outright from
         * its own fragment manager in a separate, immediately committed transaction.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Only positions still inside the fragment list are removed; clearTabs relies on this
            // check passing because it destroys pages before clearing the lists.
            if (position < getCount()) {
                Fragment fragment = (Fragment) object;
                FragmentManager manager = fragment.getFragmentManager();
                if (manager != null) {
                    FragmentTransaction trans = manager.beginTransaction();

                    trans.remove(fragment);
                    trans.commit();
                }
            }
        }

        /**
         * Appends to all three lists together so they stay aligned, then notifies observers so the
         * pager and the linked tabs rebuild.
         */
        void addFragment(Fragment fragment, String title, int drawable) {
            fragments.add(fragment);
            titles.add(title);
            icons.add(drawable);
            notifyDataSetChanged();
        }


        /**
         * Position 0 inflates the left-edge layout and every other position the right-edge one.
         * Both layouts must contain view_type_title and view_type_icon. For example, the map tab
         * (0) gets the left layout and the list tab (1) the right.
         */
        View createTabView(final int position) {

            View tabView;

            if( position != 0 ) {
                tabView = LayoutInflater.from(StationTabsFragment.this.getContext()).inflate(R.layout.right_view_type_layout, null);

            } else {
                tabView = LayoutInflater.from(StationTabsFragment.this.getContext()).inflate(R.layout.left_view_type_layout, null);
            }

            // Get widget references from xml layout
            TextView tabTitle = tabView.findViewById(R.id.view_type_title);
            ImageView tabIcon = tabView.findViewById(R.id.view_type_icon);

            // Set a title for the tab
            tabTitle.setText(titles.get(position));

            // Set an icon for the tab
            tabIcon.setImageResource(icons.get(position));

            return tabView;
        }

        /**
         * For each page, instantiateItem returns the existing fragment or creates it, and
         * destroyItem then removes it. A failure on one page is printed and the loop continues.
         */
        void clearTabs() {
            if (getCount() > 0) {
                for (int i = 0; i < getCount(); i++) {
                    try {
                        Object fragment = instantiateItem(viewPager, i);
                        destroyItem(viewPager, i, fragment);

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }

            // The lists are cleared only after the loop, because getCount and destroyItem's range
            // check both read them.
            this.fragments.clear();
            titles.clear();
            icons.clear();

            // Tells the pager and tabs that the adapter is now empty.
            this.notifyDataSetChanged();
        }
    }
}
