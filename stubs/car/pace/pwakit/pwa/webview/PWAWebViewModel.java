/*
 * Stand-in for PACE's PWA kit (not served): the state of one PWAWebView: the address to load, touch,
 * loading, error, popup window and pay overlay, fed by PWAWebViewClient and by the page through the
 * JavaScript object "PWAKit" (pay, close, setTitle, saveState).
 */
package car.pace.pwakit.pwa.webview;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import car.pace.pwakit.pay.PWAPayOverlay;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import lib.core.pwa.state.PWAEventManager;
import lib.core.pwa.utils.Event;

public final class PWAWebViewModel extends ViewModel {
    private final MutableLiveData<Event<String>> url = new MutableLiveData<>();
    private final MutableLiveData<Boolean> touchEnabled = new MutableLiveData<>(true);
    private final MutableLiveData<Event<PWAPayOverlay.AuthenticationRequest>> authenticationRequest = new MutableLiveData<>();
    private final MutableLiveData<Event<Unit>> closeOverlay = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> errorState = new MutableLiveData<>();
    private final MutableLiveData<Event<Intent>> broadcastIntent = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> loadingIndicator = new MutableLiveData<>();
    private final MutableLiveData<Message> popup = new MutableLiveData<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Function0<WebViewService> service;
    private PWAWebView.PWAWebViewCallback callback;
    private String currentUrl;
    private boolean failed;

    public PWAWebViewModel(Function0<WebViewService> service) {
        this.service = service;
    }

    public MutableLiveData<Event<String>> getUrl() { return url; }
    public MutableLiveData<Boolean> getTouchEnabled() { return touchEnabled; }
    public MutableLiveData<Event<PWAPayOverlay.AuthenticationRequest>> getAuthenticationRequest() { return authenticationRequest; }
    public MutableLiveData<Event<Unit>> getCloseOverlay() { return closeOverlay; }
    public MutableLiveData<Event<Boolean>> getErrorState() { return errorState; }
    public MutableLiveData<Event<Intent>> getBroadcastIntent() { return broadcastIntent; }
    public MutableLiveData<Event<Boolean>> getLoadingIndicator() { return loadingIndicator; }
    public MutableLiveData<Message> getPopup() { return popup; }

    public void loadUrl(String address) {
        currentUrl = address;
        url.setValue(new Event<>(address));
    }

    public void setCallback(PWAWebView.PWAWebViewCallback callback) {
        this.callback = callback;
    }

    public void closePopup() {
        popup.setValue(null);
    }

    // From PWAWebViewClient (main thread)

    void pageStarted() {
        failed = false;
        loadingIndicator.setValue(new Event<>(true));
    }

    void pageFinished() {
        loadingIndicator.setValue(new Event<>(false));
        errorState.setValue(new Event<>(failed));
    }

    void pageFailed() {
        failed = true;
    }

    void openPopup(Message message) {
        popup.setValue(message);
    }

    // From the page (the JavaScript thread)

    void requestAuthentication(PWAPayOverlay.AuthenticationRequest request) {
        main.post(() -> authenticationRequest.setValue(new Event<>(request)));
    }

    void close() {
        main.post(() -> {
            if (callback != null) callback.close();
        });
    }

    void setTitle(String title, String subtitle) {
        PWAEventManager events = service.invoke().getEventManager();
        events.getFloatingButtonInfo().postValue(new PWAEventManager.FloatingButtonInfo(currentUrl, title, subtitle));
    }

    void saveState(String reopenUrl, String state) {
        main.post(() -> service.invoke().getStateStore().addState(currentUrl, reopenUrl, state));
    }

    /** From the pay overlay, confirmed or declined: closes it. */
    public void finishAuthentication(boolean success) {
        closeOverlay.setValue(new Event<>(Unit.INSTANCE));
    }
}
