/*
 * Hosts a payment page in a web view and turns its redirects into an activity result. The caller
 * passes the start address as the redirect_url extra, and onCreate loads it. The web view client
 * watches each page start for an address ending in /success, /fail or /abort. Success finishes
 * with payment_status success. Failure or abort goes through cancelPayment, as does a yes in the
 * confirm dialog that the back key and back button open; cancelPayment aborts the transaction
 * first. The cancel dialog is built once at the end of onCreate and reused.
 */
package com.zenvoto.mobile_terminal.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragment;

import app.api.request.FillingRequests;
import app.util.AlertDialogs;
import app.util.PrefsUtils;

public class SaferPayActivity extends AppCompatActivity {

    private static final String TAG = SaferPayActivity.class.getSimpleName();
    private AlertDialog cancelDialog;
    /**
     * Created lazily by cancelPayment and reused if that runs again.
     */
    private FillingRequests paymentHandler;
    private boolean isMobileDevice;

    @SuppressLint({"SetJavaScriptEnabled", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash screen writes this flag. It picks portrait for phones and landscape
        // otherwise, and later decides whether cancelling resets the pump screen flag.
        isMobileDevice = PrefsUtils.getBoolean(this, "is_mobile_device_key");
        if (isMobileDevice) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_safer_pay);

        // Without an intent or extras no page is loaded and only the back controls do anything.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String redirectUrl = extras.getString("redirect_url");
                WebView paymentWebView = (WebView) findViewById(R.id.payment_web_view);
                paymentWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.d(TAG, "OnPageFinished " + url);
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.d(TAG, "OnPageStarted " + url);
                        // Checked when a page starts rather than when it finishes, so the result
                        // page is stopped before it renders; only the path ending is compared.
                        if (url.endsWith("/success")) {
                            view.stopLoading();
                            finishWithSuccess();
                        } else if (url.endsWith("/fail") || url.endsWith("/abort")) {
                            view.stopLoading();
                            cancelPayment();
                        }
                        super.onPageStarted(view, url, favicon);
                    }
                });
                paymentWebView.getSettings().setJavaScriptEnabled(true);
                paymentWebView.loadUrl(redirectUrl);
            }
        }

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelDialog();
                }
            });
        }

        // Built last so showCancelDialog, reachable from the back button and the back key, finds
        // cancelDialog already set.
        buildCancelDialog();
    }

    /**
     * Asks the payment handler to abort the transaction, then closes with RESULT_CANCELED and
     * payment_status cancel in the result extras.
     */
    private void cancelPayment() {
        if (paymentHandler == null) {
            paymentHandler = new FillingRequests(null, this);
        }
        paymentHandler.abortTransaction();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("payment_status", "cancel");
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    /**
     * Puts payment_status success in the result extras and closes with the same exit animation as
     * cancelPayment.
     */
    private void finishWithSuccess() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("payment_status", "success");
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    public void showCancelDialog() {
        cancelDialog.show();
    }

    private void buildCancelDialog() {

        cancelDialog = AlertDialogs.createTwoButtonDialog(this, getResources().getString(R.string.ask_cancel_transaction_title), getResources().getString(R.string.ask_cancel_transaction_message),
                getResources().getString(R.string.yes_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelDialog.dismiss();
                        cancelPayment();

                        // On devices not flagged as mobile, the pump screen's static
                        // transactionFinished flag is cleared after cancelling. finish does not
                        // end the activity at once, so this line still runs.
                        if (!isMobileDevice) {
                            SelectPumpFragment.transactionFinished = false;
                        }
                    }
                },
                getResources().getString(R.string.no_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelDialog.dismiss();
                    }
                });
    }

    /**
     * The back key never closes the screen directly; it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }
}
