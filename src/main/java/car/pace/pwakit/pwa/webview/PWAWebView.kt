/*
 * Wraps a main WebView, a failure view, a delayed loading indicator, a payment overlay and a popup
 * panel in one layout, and drives all of them from LiveData streams on an injected
 * PWAWebViewModel. The host calls loadPWA, which sets up the overlay and asks the model to load a
 * URL. Once the view is attached, observers bound to the context's lifecycle react to the model's
 * events: they install web clients, toggle error and loading states, dim the page behind the
 * overlay and open or close popup windows. The host must also forward back presses, authentication
 * results and destruction through the public methods.
 */
package car.pace.pwakit.pwa.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.net.http.SslError
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebView.WebViewTransport
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.resources.ColorIds
import car.pace.pwakit.KitConfig
import car.pace.pwakit.LayoutIds
import app.resources.ViewIds
import car.pace.pwakit.network.NetworkFailureView
import car.pace.pwakit.pay.PWAPayOverlay
import lib.core.pwa.utils.Event
import car.pace.pwakit.utils.PWAKoinComponent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.core.component.inject

/**
 * This [RelativeLayout] embeds a [WebView] and a [PWAPayOverlay].
 * You still need to inject one in your layout file.
 * Call [loadPWA] when reaching the screen
 * Call [onBackPressed] and [onDestroy] from you [androidx.fragment.app.Fragment]
 */
class PWAWebView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet), PWAKoinComponent {
    /**
     * Assigned only in popupObserver when a non-null message arrives, so the back and forward
     * buttons and a closing popup event expect a popup to have been opened first.
     */
    lateinit var popupWebView: WebView
    /**
     * Resolved lazily through Koin on first access, so the init block's click handlers reach the
     * model only when they run.
     */
    val webViewModel: PWAWebViewModel by inject()
    /**
     * Read by the touch listener in init; while false, the listener reports touches delivered to
     * this layout as consumed.
     */
    private var touchEnabled = true

    /**
     * Posted with a 500 ms delay by loadingIndicatorObserver, so the indicator appears only when
     * loading lasts longer than that.
     */
    private val loadingIndicatorRunnable = Runnable {
        findViewById<FrameLayout>(ViewIds.loadingIndicator)?.visibility = View.VISIBLE
    }

    init {
        // All later findViewById lookups rely on ids from this inflated layout, so it must be
        // added before anything else in init.
        addView(View.inflate(context, LayoutIds.pwa_web_view, null))
        CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById(ViewIds.webView), true)
        findViewById<WebView>(ViewIds.webView).settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Multiple-window support lets pages ask for new windows, which end up in the
            // WebViewTransport handoff done by popupObserver.
            setSupportMultipleWindows(true)
            userAgentString = KitConfig.instance.userAgent()
        }

        // Returning true marks the event as handled, so the listener returns the negation of
        // touchEnabled.
        setOnTouchListener { _, _ -> !touchEnabled }
        // The retry button reloads the main page; the failure view is hidden again only when
        // errorState later delivers false.
        findViewById<NetworkFailureView>(ViewIds.failureView).setButtonClickListener {
            findViewById<WebView>(ViewIds.webView).reload()
        }
        findViewById<View>(ViewIds.popupView).findViewById<TextView>(ViewIds.close_text).onClick {
            webViewModel.closePopup()
        }

        findViewById<View>(ViewIds.popupView).findViewById<ImageView>(ViewIds.back_button).onClick {
            popupWebView.goBack()
        }

        findViewById<View>(ViewIds.popupView).findViewById<ImageView>(ViewIds.forward_button).onClick {
            popupWebView.goForward()
        }

        // Tapping the url toggles between a single line and the full address
        findViewById<View>(ViewIds.popupView).findViewById<TextView>(ViewIds.url_text).onClick {
            findViewById<View>(ViewIds.popupView).findViewById<TextView>(ViewIds.url_text).maxLines = if (findViewById<View>(ViewIds.popupView).findViewById<TextView>(ViewIds.url_text).maxLines == 1) Integer.MAX_VALUE else 1
        }
    }

    private val touchEnableObserver = Observer<Boolean> {
        touchEnabled = it
    }
    /**
     * When errorState is true, the page is swapped for the failure view; when it is false, the
     * reverse. The views are left alone when getContent yields nothing.
     */
    private val errorStateObserver = Observer<Event<Boolean>> { event ->
        event.getContent()?.let {
            if (it) {
                findViewById<WebView>(ViewIds.webView)?.visibility = View.GONE
                findViewById<NetworkFailureView>(ViewIds.failureView)?.visibility = View.VISIBLE
            } else {
                findViewById<NetworkFailureView>(ViewIds.failureView)?.visibility = View.GONE
                findViewById<WebView>(ViewIds.webView)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Unlike the other event observers, this one does not check getContent, so every delivery
     * restores full opacity, hides the overlay and calls showSuccess.
     */
    private val closeOverlayObserver = Observer<Event<Unit>> {
        findViewById<WebView>(ViewIds.webView)?.alpha = 1.0F
        findViewById<PWAPayOverlay>(ViewIds.pwaPayOverlay)?.visibility = View.GONE
        findViewById<PWAPayOverlay>(ViewIds.pwaPayOverlay)?.showSuccess()
    }

    /**
     * The page is dimmed to half opacity while the overlay shows the request. closeOverlayObserver
     * and onBackPressed restore it.
     */
    private val authenticationRequestObserver = Observer<Event<PWAPayOverlay.AuthenticationRequest>> {
        it.getContent()?.let {content ->
            findViewById<WebView>(ViewIds.webView)?.alpha = 0.5F
            findViewById<PWAPayOverlay>(ViewIds.pwaPayOverlay)?.setContent(content)
            findViewById<PWAPayOverlay>(ViewIds.pwaPayOverlay)?.visibility = View.VISIBLE
        }
    }

    private val urlObserver = Observer<Event<String?>> { event ->
        event.getContent()?.let {
            // A new client is built for each URL event. Both the view client and the chrome client
            // come from it and are set before loadUrl, so they handle this first load.
            val client = PWAWebViewClient(it, webViewModel)
            with(findViewById<WebView>(ViewIds.webView)) {
                webViewClient = client
                webChromeClient = client.chromeClient()
                loadUrl(it)
            }
        }
    }

    private val broadcastIntentObserver = Observer<Event<Intent>> { event ->
        event.getContent()?.let {
            // The broadcast is sent from this view's context, so the host does not need a
            // reference to the model's Intent.
            context.sendBroadcast(it)
        }
    }

    private val loadingIndicatorObserver = Observer<Event<Boolean>> { event ->
        event.getContent()?.let {
            findViewById<FrameLayout>(ViewIds.loadingIndicator)?.apply {
                // Example: a true event posts the runnable for 500 ms later, and a false event 300
                // ms after that removes it before it runs, so the indicator never shows.
                if (it) postDelayed(loadingIndicatorRunnable, 500)
                else {
                    removeCallbacks(loadingIndicatorRunnable)
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * A non-null message opens a popup in a new WebView; a null one closes the current popup.
     */
    private val popupObserver = Observer<Message?> {
        message: Message? ->
        if (message != null) {
            popupWebView = WebView(context)
            popupWebView.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                userAgentString = KitConfig.instance.userAgent()
            }
            popupWebView.webViewClient = object : WebViewClient() {
                override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    if (url == null) return
                    findViewById<View>(ViewIds.popupView).findViewById<TextView>(ViewIds.url_text).text = url
                    // The lock icon depends only on the "https" prefix of the visited URL;
                    // onReceivedSslError hides it again.
                    if (url.startsWith("https")) findViewById<View>(ViewIds.popupView).findViewById<ImageView>(ViewIds.lock_icon).visibility = View.VISIBLE else findViewById<View>(ViewIds.popupView).findViewById<ImageView>(ViewIds.lock_icon).visibility = View.GONE
                    // The back and forward buttons are tinted with the highlight color when the
                    // popup's history allows that move, and with the light text color otherwise.
                    val emptyColor = ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.text_light))
                    val fullColor = ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.highlight))
                    findViewById<View>(ViewIds.popupView).findViewById<ImageView>(ViewIds.back_button).imageTintList = if (popupWebView.canGoBack()) fullColor else emptyColor
                    findViewById<View>(ViewIds.popupView).findViewById<ImageView>(ViewIds.forward_button).imageTintList = if (popupWebView.canGoForward()) fullColor else emptyColor
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // The default WebViewClient handling cancels the request, so the popup does
                    // not continue past an SSL error.
                    super.onReceivedSslError(view, handler, error)
                    findViewById<View>(ViewIds.popupView).findViewById<ImageView>(ViewIds.lock_icon).visibility = View.GONE
                }
            }
            popupWebView.webChromeClient = object : WebChromeClient() {
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                    // Closing the window from the page goes through the model, like the close
                    // button, rather than tearing down the popup here.
                    webViewModel.closePopup()
                }
            }
            // Giving the new WebView to the transport and sending the message back completes the
            // new-window request, so the page's content loads into popupWebView.
            val transport: WebViewTransport = message.obj as WebViewTransport
            transport.webView = popupWebView
            message.sendToTarget()
            // removeAllViews() keeps at most one popup WebView in the container when a new popup
            // replaces an old one; the old one is destroyed once it is out.
            findViewById<View>(ViewIds.popupView).findViewById<FrameLayout>(ViewIds.webViewContainer).apply {
                val oldPopup = getChildAt(0) as? WebView
                removeAllViews()
                oldPopup?.destroy()
                addView(popupWebView)
            }
            findViewById<View>(ViewIds.popupView).visibility = View.VISIBLE
        } else {
            // The destroyed popup stays in the container until the next popup's removeAllViews
            // takes it out.
            popupWebView.destroy()
            findViewById<View>(ViewIds.popupView).visibility = View.GONE
        }
    }

    /**
     * If [PWAWebView] is not full screen, call this method when the host handles a back press.
     */
    fun onBackPressed() {
        // A visible overlay is dismissed the same way closeOverlayObserver does it. The same press
        // then also moves the main page back when its history allows.
        if (findViewById<PWAPayOverlay>(ViewIds.pwaPayOverlay).visibility == View.VISIBLE) {
            findViewById<WebView>(ViewIds.webView).alpha = 1.0F
            findViewById<PWAPayOverlay>(ViewIds.pwaPayOverlay).visibility = View.GONE
            findViewById<PWAPayOverlay>(ViewIds.pwaPayOverlay).showSuccess()
        }
        if (findViewById<WebView>(ViewIds.webView).canGoBack()) {
            findViewById<WebView>(ViewIds.webView).goBack()
        }
    }

    /**
     * This method should be called when you reach the screen with the [PWAWebView].
     */
    fun loadPWA(parent: Fragment, url: String) {
        // The overlay needs the fragment and the model before any authenticationRequest event can
        // show it.
        findViewById<PWAPayOverlay>(ViewIds.pwaPayOverlay).init(parent, webViewModel)
        // Remote debugging of web contents is turned on only when the app's manifest marks it
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // The page is not loaded here; urlObserver loads it when the model emits the URL, and that
        // observer exists only after onAttachedToWindow.
        webViewModel.loadUrl(url)
    }

    fun onDestroy() {
        // Only the main WebView is destroyed here; popups are destroyed when closed or replaced.
        findViewById<WebView>(ViewIds.webView).destroy()
    }

    fun authenticationResult(resultCode: Int) {
        // RESULT_OK becomes true and any other result code becomes false.
        findViewById<PWAPayOverlay>(ViewIds.pwaPayOverlay)?.finishAuthentication(resultCode == Activity.RESULT_OK)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The context must itself be a LifecycleOwner; otherwise attaching throws. The observers
        // then follow that owner's lifecycle, not this view's detach.
        val lifecycleOwner = context as? LifecycleOwner
                ?: throw RuntimeException("lifecycle owner not found ")
        webViewModel.url.observe(lifecycleOwner, urlObserver)
        webViewModel.touchEnabled.observe(lifecycleOwner, touchEnableObserver)
        webViewModel.authenticationRequest.observe(lifecycleOwner, authenticationRequestObserver)
        webViewModel.closeOverlay.observe(lifecycleOwner, closeOverlayObserver)
        webViewModel.errorState.observe(lifecycleOwner, errorStateObserver)
        webViewModel.broadcastIntent.observe(lifecycleOwner, broadcastIntentObserver)
        webViewModel.loadingIndicator.observe(lifecycleOwner, loadingIndicatorObserver)
        webViewModel.popup.observe(lifecycleOwner, popupObserver)
    }

    fun setCallback(callback: PWAWebViewCallback) {
        // The callback is kept by the model, which decides when close is invoked.
        webViewModel.setCallback(callback)
    }

    /**
     * Add this implementation of [PWAWebViewCallback] to your host fragment to receive close events from pwa.
     */
    interface PWAWebViewCallback {
        /**
         * this will be called when close event is triggered
         */
        fun close()
    }

    companion object
}
