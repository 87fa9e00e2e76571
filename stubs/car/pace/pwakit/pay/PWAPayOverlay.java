/*
 * Stand-in for PACE's PWA kit (not served): the overlay over the web app that asks the user to confirm
 * a payment the app requests (what, how, from which account, how much). Pay confirms, cancel declines;
 * either way the web view model is told and closes the overlay. The kit's own sign-in screens are not
 * part of the stand-in.
 */
package car.pace.pwakit.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.resources.StringIds;
import app.resources.ViewIds;
import car.pace.pwakit.pwa.webview.PWAWebViewModel;

public final class PWAPayOverlay extends LinearLayout {
    private final TextView purposeView;
    private final TextView methodView;
    private final TextView accountView;
    private final TextView amountView;
    private PWAWebViewModel viewModel;
    private boolean authorized;

    public PWAPayOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        purposeView = text(context, ViewIds.purpose_view);
        methodView = text(context, ViewIds.method_view);
        accountView = text(context, ViewIds.account_view);
        amountView = text(context, ViewIds.amount_view);
        Button pay = new Button(context);
        pay.setId(ViewIds.pay_button);
        pay.setText(StringIds.pwa_pay);
        pay.setOnClickListener(v -> finishAuthentication(true));
        addView(pay);
        Button cancel = new Button(context);
        cancel.setId(ViewIds.pay_cancel_button);
        cancel.setText(StringIds.general_cancel);
        cancel.setOnClickListener(v -> finishAuthentication(false));
        addView(cancel);
    }

    private TextView text(Context context, int id) {
        TextView view = new TextView(context);
        view.setId(id);
        addView(view);
        return view;
    }

    public void init(Fragment fragment, PWAWebViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setContent(AuthenticationRequest request) {
        authorized = false;
        purposeView.setText(request.getPurpose());
        methodView.setText(request.getPaymentMethod());
        accountView.setText(request.getAccount());
        amountView.setText(request.getAmount());
    }

    public void finishAuthentication(boolean success) {
        authorized = success;
        viewModel.finishAuthentication(success);
    }

    /** Called when the overlay closes: tells the user a confirmed payment went through. */
    public void showSuccess() {
        if (authorized) {
            Toast.makeText(getContext(), StringIds.pwa_successful, Toast.LENGTH_SHORT).show();
        }
        authorized = false;
    }

    public static final class AuthenticationRequest {
        private final String purpose;
        private final String paymentMethod;
        private final String account;
        private final String amount;

        public AuthenticationRequest(String purpose, String paymentMethod, String account, String amount) {
            this.purpose = purpose;
            this.paymentMethod = paymentMethod;
            this.account = account;
            this.amount = amount;
        }

        public String getPurpose() { return purpose; }
        public String getPaymentMethod() { return paymentMethod; }
        public String getAccount() { return account; }
        public String getAmount() { return amount; }
    }
}
