/*
 * Hosts the card-entry web page whose URL the caller passes as redirect_url, and turns its outcome
 * into an activity result. The WebViewClient checks each page start. A URL ending in /success
 * finishes with insert_status success and the token from the extras. A URL ending in /fail or
 * /abort, the on-screen back button and system back all finish with insert_status cancel. Both
 * outcomes use RESULT_OK, so callers must read insert_status.
 */
package com.zenvoto.mobile_terminal.activities.fragments.cards;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import app.util.PrefsUtils;

public class InsertAliasActivity extends AppCompatActivity {

    private static final String TAG = InsertAliasActivity.class.getSimpleName();

    /**
     * Token from the launching intent, returned unchanged on success.
     */
    private String authToken;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation follows the stored device flag: portrait when it is set, landscape
        // otherwise.
        if (PrefsUtils.getBoolean(this, "is_mobile_device_key")) {
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_insert_alias);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // Without extras no page is loaded, and only back can close the screen.
            if (extras != null) {
                String redirectUrl = extras.getString("redirect_url");
                authToken = extras.getString("token");

                final WebView webview = findViewById(R.id.alias_web_view);
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.d(TAG, "OnPageFinished " + url);
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.d(TAG, "OnPageStarted " + url);
                        // The payment page reports its outcome through the final path segment
                        if (url.endsWith("/success")) {
                            // Loading stops before finishing, since the outcome page itself is not
                            // shown.
                            view.stopLoading();
                            finishWithSuccess();
                        } else if (url.endsWith("/fail") || url.endsWith("/abort")) {
                            view.stopLoading();
                            cancelInsert();
                        }
                        super.onPageStarted(view, url, favicon);
                    }
                });
                // JavaScript is turned on before loadUrl, so the first page already runs with it.
                webview.getSettings().setJavaScriptEnabled(true);
                webview.loadUrl(redirectUrl);
            }
        }

        ImageButton backButton = findViewById(R.id.back_button);
        if (null != backButton) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void cancelInsert() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("insert_status", "cancel");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void finishWithSuccess() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("insert_status", "success");
        returnIntent.putExtra("token", authToken);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Back presses return a cancel result instead of finishing without one.
     */
    @Override
    public void onBackPressed() {
        cancelInsert();
    }

}
