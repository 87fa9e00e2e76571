/*
 * Inflates the settings layout, ties one switch to a stored string preference, and sets the host
 * ScreenView's buttons, back button and message.
 */
package com.zenvoto.mobile_terminal.activities.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.ScreenView;

import app.util.PrefsUtils;

/**
 * The settings screen: the push-notification setting, kept in the pref device_allow_notifications
 * ("true" or "false"), which MainActivity reads on start to register or unregister the device.
 */
public class SettingsFragment extends Fragment {

    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached once here, and the ScreenView calls in onCreateView and onStart
        // are skipped while it is null.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The host activity must implement ScreenView, or this cast throws ClassCastException.
        if (activity != null) {
            ((ScreenView) activity).setButtonsEnabled(true, true);
        }

        SwitchCompat notificationsSwitch = view.findViewById(R.id.allow_notifications_switch);
        // Only the exact stored string "true" turns the switch on; any other stored value leaves
        // it off.
        notificationsSwitch.setChecked(PrefsUtils.getString(getContext(), "device_allow_notifications").equals("true"));
        // Each toggle writes "true" or "false" at once with no confirmation, so the preference
        // always follows the switch.
        notificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                PrefsUtils.saveString(getContext(), "device_allow_notifications", String.valueOf(isChecked)));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to this screen, so the back button is hidden and the
        // message is set again each time.
        if (activity != null) {
            ((ScreenView) activity).setBackButtonVisibility(View.GONE);
            ((ScreenView) activity).showMessage(getString(R.string.settings_text));
        }
    }
}
