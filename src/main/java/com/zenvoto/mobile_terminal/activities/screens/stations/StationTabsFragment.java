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
import androidx.fragment.app.d_2;
import androidx.fragment.app.m_2;
import androidx.fragment.app.s;
import androidx.fragment.app.u;
import androidx.viewpager.widget.ViewPager;

import com.genol.genolgcard.R;
import com.google.android.material.tabs.TabLayout;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.station.map.StationMapFragment;

import java.util.ArrayList;
import java.util.List;

public class StationTabsFragment extends Fragment {

    private d_2 hostActivity;

    TabsAdapter tabsAdapter;

    ViewPager viewPager;

    TabLayout tabLayout;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_stations_view_tabs, container, false);

        if (hostActivity != null) {
            ((ScreenView) hostActivity).showErrorCode(View.GONE);
            ((ScreenView) hostActivity).showMessage(this.c(R.string.select_opt_activity_title));

            ((ScreenView) hostActivity).setButtonsEnabled(true, true);
            ((ScreenView) hostActivity).showProgress(0,true);

            tabsAdapter = new TabsAdapter(hostActivity.m());

            viewPager = v.findViewById(R.id.terminals_pumps_vp);
            viewPager.setOffscreenPageLimit(1);
            setupViewPager();

            tabLayout = v.findViewById(R.id.view_type_tabs);
            tabLayout.setupWithViewPager(viewPager);

            tabsAdapter.addFragment(StationMapFragment.getInstance(), this.c(R.string.title_map),R.drawable.ic_map);
            tabsAdapter.addFragment(SelectStationFragment.getInstance(),this.c(R.string.title_list), R.drawable.ic_list);

            setupTabIcons();
        }

        return v;
    }


    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        hostActivity = p();
    }

    private void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.g_2  tab = tabLayout.a(i);
            if (tab != null) {
                tab.a(tabsAdapter.createTabView(i));
            }
        }
        
        ViewGroup topLevelLayout = (ViewGroup) tabLayout.getChildAt(0);

        for(int i = 0; i < topLevelLayout.getChildCount(); i++) {
            topLevelLayout.getChildAt(i).setPadding(0, 0, 0, 0);
        }

    }

    private void setupViewPager() {
        if ( null != this.p() ) {
            viewPager.setAdapter(tabsAdapter);
        }
    }


    @Override
    public void f0() {
        super.f0();
        tabsAdapter.clearTabs();
        viewPager = null;
        tabsAdapter = null;
        tabLayout = null;
    }

    @Override
    public void h0() {
        super.h0();
        if (!SelectStationFragment.stationActionPending) {
            if (hostActivity != null) ((VisibilityListener)hostActivity).show();
        }
    }

    class TabsAdapter extends s {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private final List<Integer> icons = new ArrayList<>();

        TabsAdapter(m_2 fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int a() {
            return fragments.size();
        }

        @Override
        public Fragment c(int position) {
            return this.fragments.get(position);
        }

        @Override
        public CharSequence a(int position) {
            return titles.get(position);
        }

        @Override
        public Parcelable c() {
            return null;
        }

        @Override
        public void a(Parcelable state, ClassLoader loader) {
            try {
                super.a(state, loader);
            } catch (Exception e) {
                Log.e("TAG", "Error Restore State of Fragment : " + e.getMessage(), e);
            }
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            super.a(container, position, object);

            if (position < a()) {
                Fragment fragment = (Fragment) object;
                m_2 manager = fragment.B();
                if (manager != null) {
                    u trans = manager.b();

                    trans.c(fragment);
                    trans.a();
                }
            }
        }

        void addFragment(Fragment fragment, String title, int drawable) {
            fragments.add(fragment);
            titles.add(title);
            icons.add(drawable);
            b();
        }


        View createTabView(final int position) {

            View tabView;

            if( position != 0 ) {
                tabView = LayoutInflater.from(StationTabsFragment.this.w()).inflate(R.layout.right_view_type_layout, null);

            } else {
                tabView = LayoutInflater.from(StationTabsFragment.this.w()).inflate(R.layout.left_view_type_layout, null);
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

        void clearTabs() {
            if (a() > 0) {
                for (int i = 0; i < a(); i++) {
                    try {
                        Object fragment = a(viewPager, i);
                        a(viewPager, i, fragment);

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }

            this.fragments.clear();
            titles.clear();
            icons.clear();

            this.b();
        }
    }
}
