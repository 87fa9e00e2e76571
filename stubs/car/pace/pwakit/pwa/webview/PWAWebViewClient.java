/*
 * Stand-in for PACE's PWA kit (not served): the web view's client for one web app. It reports loading
 * and main-page errors to the model, gives the page the JavaScript object "PWAKit", and its chrome
 * client hands windows the page opens to the model as popups.
 */
package car.pace.pwakit.pwa.webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import car.pace.pwakit.pay.PWAPayOverlay;

public final class PWAWebViewClient extends WebViewClient {
    private final PWAWebViewModel viewModel;

    /** url: the address this client was made for, loaded next. */
    public PWAWebViewClient(String url, PWAWebViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public WebChromeClient chromeClient() {
        return new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                viewModel.openPopup(resultMsg);
                return true;
            }
        };
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        view.addJavascriptInterface(new Bridge(), "PWAKit");
        viewModel.pageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        viewModel.pageFinished();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) viewModel.pageFailed();
    }

    private final class Bridge {
        @JavascriptInterface
        public void pay(String purpose, String paymentMethod, String account, String amount) {
            viewModel.requestAuthentication(new PWAPayOverlay.AuthenticationRequest(purpose, paymentMethod, account, amount));
        }

        @JavascriptInterface
        public void close() {
            viewModel.close();
        }

        @JavascriptInterface
        public void setTitle(String title, String subtitle) {
            viewModel.setTitle(title, subtitle);
        }

        @JavascriptInterface
        public void saveState(String reopenUrl, String state) {
            viewModel.saveState(reopenUrl, state);
        }
    }
}
