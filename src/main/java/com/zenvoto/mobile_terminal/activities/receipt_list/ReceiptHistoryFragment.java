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
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_detail_tablet, container, false);

        if(B() != null) {
            FragmentTransaction fragmentTransaction = B().b();
            fragmentTransaction.a(R.id.master_fragment_container, new ReceiptListFragment());
            fragmentTransaction.a();
        }

        if(activity != null){
            ((ScreenView)activity).showErrorCode(View.GONE);
            ((ScreenView)activity).showMessage(c(R.string.receipt_history_activity_title));
            ((ScreenView)activity).setButtonsEnabled(true, true);
            ((ScreenView)activity).showProgress(1, true);
        }
        return view;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        activity = p();
    }

    @Override
    public void f0() {
        super.f0();

        FragmentManager fragmentManager = B();
        if(fragmentManager != null) {
            Fragment master = fragmentManager.findFragmentById(R.id.master_fragment_container);
            Fragment detail = fragmentManager.findFragmentById(R.id.detail_fragment_container);

            if (detail != null && master != null ) {
                FragmentTransaction fragmentTransaction = fragmentManager.b();
                fragmentTransaction.c(detail);
                fragmentTransaction.c(master);
                fragmentTransaction.b();
            }
        }

    }
}
