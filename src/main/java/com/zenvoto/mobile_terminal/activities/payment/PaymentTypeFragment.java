/*
 * Lets the user pick between fleet-card and other payment, with the stored preference
 * "payment_type_value" deciding which check mark is shown. Tapping the unselected item marks the
 * type as initialized. A logged-out user has the choice saved locally and is sent to login. A
 * logged-in user triggers a server request with this fragment as the callback. The reply reaches
 * onPaymentChanged, which maps the returned type back to a preference value, updates the check
 * marks, forces a station reload and opens the station tabs.
 */
package com.zenvoto.mobile_terminal.activities.payment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.flow.LoginFragment;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationTabsFragment;

import app.util.AlertDialogs;
import app.util.PaymentConstants.PaymentType;
import app.util.PrefsUtils;
import app.model.JsonResponse;
import app.model.SessionPaymentResponse;
import app.api.request.PaymentMethodRequest;

import java.util.Objects;

public class PaymentTypeFragment extends Fragment implements PaymentChangeListener {
    /**
     * Set in onCreateView and cast to the navigator, loading and screen interfaces, so the hosting
     * activity must implement all three.
     */
    private FragmentActivity host;
    /**
     * Kept in a field so the OK button's lambda can dismiss the dialog it belongs to.
     */
    private AlertDialog dialog;
    private ImageView fleetCardChecked;
    private ImageView otherPaymentChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_payment_type, container, false);

        host = getActivity();

        ViewGroup fleetCardItem = (ConstraintLayout) view.findViewById(R.id.fleet_card_item);
        ViewGroup otherPaymentItem = (ConstraintLayout) view.findViewById(R.id.other_payment_item);
        fleetCardChecked = view.findViewById(R.id.fleet_card_payment_checked);
        otherPaymentChecked = view.findViewById(R.id.other_payment_checked);

        // Any stored value other than the two names, such as an unset preference, leaves both
        // check marks hidden.
        switch (PrefsUtils.getString(getContext(), "payment_type_value")) {
            case "FUEL_CARD_PAYMENT":
                fleetCardChecked.setVisibility(View.VISIBLE);
                otherPaymentChecked.setVisibility(View.GONE);
                break;
            case "OTHER_PAYMENT":
                fleetCardChecked.setVisibility(View.GONE);
                otherPaymentChecked.setVisibility(View.VISIBLE);
                break;
            default:
                fleetCardChecked.setVisibility(View.GONE);
                otherPaymentChecked.setVisibility(View.GONE);
        }

        fleetCardItem.setOnClickListener(v -> {
            String oldSelectedPayment = PrefsUtils.getString(getContext(), "payment_type_value");
            // Re-tapping the type that is already selected does nothing: no request and no
            // navigation.
            if (oldSelectedPayment.equals(PaymentType.FUEL_CARD_PAYMENT.name())) {
                return;
            }
            // Set before the login check, so the choice counts as made even when the user must log
            // in first.
            PrefsUtils.saveBoolean(getContext(), "payment_type_initialized", true);

            if (!PrefsUtils.getBoolean(getContext(), "user_is_logged_in")) {
                // When logged out, the choice is only stored locally and no server request is
                // sent.
                PrefsUtils.saveString(getContext(), "payment_type_value", PaymentType.FUEL_CARD_PAYMENT.name());
                goToLogin();
                return;
            }

            ((VisibilityListener)host).showLoading();
            // No type is passed to the request; the resulting type comes back in onPaymentChanged,
            // which also hides this loading indicator.
            PaymentMethodRequest.changePaymentMethod(getContext(), this);
        });

        otherPaymentItem.setOnClickListener(v -> {
            String oldSelectedPayment = PrefsUtils.getString(getContext(), "payment_type_value");
            if (oldSelectedPayment.equals(PaymentType.OTHER_PAYMENT.name())) {
                return;
            }
            PrefsUtils.saveBoolean(getContext(), "payment_type_initialized", true);

            if (!PrefsUtils.getBoolean(getContext(), "user_is_logged_in")) {
                PrefsUtils.saveString(getContext(), "payment_type_value", PaymentType.OTHER_PAYMENT.name());
                goToLogin();
                return;
            }

            ((VisibilityListener)host).showLoading();
            // This is the same request as on the fleet-card path; the server reply decides which
            // item ends up checked.
            PaymentMethodRequest.changePaymentMethod(getContext(), this);
        });

        return view;
    }

    /**
     * Called only from the logged-out branches, so the login screen is shown rather than the
     * host's logout.
     */
    private void goToLogin() {
        LoginFragment.navigatedToRegister = false;
        if (PrefsUtils.getBoolean(getContext(), "user_is_logged_in")) {
            if (host != null) {
                ((ScreenView)host).logout(true);
            }
        } else {
            LoginFragment loginFragment = new LoginFragment();
            if (host != null) {
                ((FragmentNavigator)host).showFragment(loginFragment, "LOGIN_FRAGMENT");
            }
        }
    }

    @Override
    public void onPaymentChanged(SessionPaymentResponse result, JsonResponse error) {
        ((VisibilityListener)host).hideLoading();
        // Errors take precedence: the dialog is shown and neither the preference nor the check
        // marks change.
        if (error != null) {
            dialog = AlertDialogs.createTwoButtonDialog(
                    host, getResources().getString(R.string.change_payment_failure_title),
                    getResources().getString(R.string.change_payment_failure_message),
                    getResources().getString(R.string.ok_text),
                    (v) -> dialog.dismiss(), null, null);
            dialog.show();
            return;
        }

        // A null or unsuccessful result without an error is dropped silently, and the previous
        // selection stays.
        if (result == null || !result.isSuccess()) {
            return;
        }

        // Reset so the station list is reloaded for the new payment type
        PrefsUtils.saveLong(getContext(), "last_stations_update", 0L);
        // Only the exact value "PSP" maps to OTHER_PAYMENT. Any other type, including null (which
        // Objects.equals tolerates), maps to FUEL_CARD_PAYMENT.
        if (Objects.equals(result.getPaymentType(), "PSP")) {
            PrefsUtils.saveString(getContext(), "payment_type_value", PaymentType.OTHER_PAYMENT.name());
            fleetCardChecked.setVisibility(View.GONE);
            otherPaymentChecked.setVisibility(View.VISIBLE);
        } else {
            PrefsUtils.saveString(getContext(), "payment_type_value", PaymentType.FUEL_CARD_PAYMENT.name());
            fleetCardChecked.setVisibility(View.VISIBLE);
            otherPaymentChecked.setVisibility(View.GONE);
        }

        // Every successful change ends on the station tabs, which reload because the update time
        // was reset to 0.
        StationTabsFragment navFragment = new StationTabsFragment();
        ((FragmentNavigator)host).showFragment(navFragment, "STATIONS_VIEW_TABS_FRAGMENT");
    }

    @Override
    public boolean canNavigateBack() {
        // Back navigation is allowed only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On each start the host's back button is hidden and the header shows the change-payment
        // title. Both steps are skipped if onCreateView has not yet set the host.
        if (host != null) {
            ((ScreenView) host).setBackButtonVisibility(View.GONE);
            ((ScreenView) host).showMessage(getString(R.string.change_payment_menu_item));
        }
    }
}
