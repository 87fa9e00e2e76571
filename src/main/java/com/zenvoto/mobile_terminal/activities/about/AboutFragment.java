/*
 * Shows the app's about screen by inflating a data-bound layout, making its web-link text
 * tappable, setting up the host screen's buttons, back button and title, and filling the binding
 * with the installed package's version name and version code. The host activity is captured in
 * onCreate and cast to ScreenView in onCreateView, so the fragment must be attached to an activity
 * that implements ScreenView.
 */
package com.zenvoto.mobile_terminal.activities.about;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.databinding.AboutBinding;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.ScreenView;

public class AboutFragment extends Fragment {

	/**
	 * Set in onCreate so onCreateView can use it; it stays null if the fragment had no activity at
	 * that point.
	 */
	private Activity hostActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AboutBinding binding = (AboutBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_about, container, false);
		TextView textView = (TextView) binding.getRoot().findViewById(R.id.weblinks_link_tv);
		if (textView != null) {
			// Without LinkMovementMethod, links in this text would render but not respond to taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (hostActivity != null) {
			((ScreenView)hostActivity).setButtonsEnabled(true, true);
			((ScreenView) hostActivity).setBackButtonVisibility(View.GONE);
			((ScreenView) hostActivity).showMessage("Fleet Wallet");

			// Looks up this app's own package; on NameNotFoundException the trace is only printed
			// and both binding values stay unset.
			try {
				PackageInfo pInfo = hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 0);
				String version = pInfo.versionName;
				int verCode = pInfo.versionCode;

				// The version name goes into the binding's authorName variable and the version
				// code, as a string, into version.
				binding.setAuthorName(version);
				binding.setVersion(String.valueOf(verCode));

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return binding.getRoot();
	}
}
