/*
 * Shows receipt history in a two-pane master/detail layout. onCreate caches the host activity.
 * onCreateView inflates the layout, puts a new receipt list in the master pane and sets the host's
 * toolbar and menu state. onDestroyView removes whatever sits in either pane, so the child
 * fragments do not outlive this view.
 */
package com.zenvoto.mobile_terminal.activities.receipt_list;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.ScreenView;

public class ReceiptHistoryFragment  extends Fragment {

    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_detail_tablet, container, false);

        if(getFragmentManager() != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // A fresh list fragment is added on every view creation, which is why onDestroyView
            // removes it again.
            fragmentTransaction.add(R.id.master_fragment_container, new ReceiptListFragment());
            fragmentTransaction.commit();
        }

        // Relies on onCreate having run first, and the host must implement ScreenView or these
        // casts throw ClassCastException.
        if(activity != null){
            ((ScreenView)activity).setBackButtonVisibility(View.GONE);
            ((ScreenView)activity).showMessage(getString(R.string.receipt_history_activity_title));
            ((ScreenView)activity).setButtonsEnabled(true, true);
            ((ScreenView)activity).setMenuItemChecked(1, true);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager != null) {
            Fragment master = fragmentManager.findFragmentById(R.id.master_fragment_container);
            Fragment detail = fragmentManager.findFragmentById(R.id.detail_fragment_container);

            if (detail != null || master != null ) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (detail != null) fragmentTransaction.remove(detail);
                if (master != null) fragmentTransaction.remove(master);
                // Allowing state loss lets the removal commit even when the host's state was
                // already saved during teardown.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

    }
}
