/*
 * Stand-in for PACE's PWA kit (not served): the kit's entry for the app. getAppByUrl loads a web app
 * (manifest and icon) on a worker thread and answers on the main thread; showApps puts a button per
 * app into a container, and a tap opens the app in a PWAWebView over the container (the page closes it
 * through PWAKit.close()). The kit must have been set up (g.a.b.PaceKit) before.
 */
package car.pace.pwakit

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.resources.ViewIds
import app.resources.result.PwaResult
import car.pace.pwakit.pwa.App
import car.pace.pwakit.pwa.util.FloatingButtonViewModel
import car.pace.pwakit.pwa.util.KoinInjectProvider
import car.pace.pwakit.pwa.webview.PWAWebView
import car.pace.pwakit.utils.PWAKoinComponent
import kotlin.concurrent.thread

class PWAManager : PWAKoinComponent {
    private val main = Handler(Looper.getMainLooper())

    fun getAppByUrl(context: Context, url: String, metadata: List<String>, completion: (PwaResult) -> Unit) {
        val repository = KoinInjectProvider(this, null, null).invoke().repository
        thread {
            repository.getAppByUrl(context, url, metadata) { result ->
                val answer = result.fold({ PwaResult.Success(it) }, { PwaResult.Failure(it) })
                main.post { completion(answer) }
            }
        }
    }

    /** buttonHeight in dp. */
    fun showApps(context: Context, apps: List<App>, darkBackground: Boolean, container: ViewGroup, buttonHeight: Float) {
        for (app in apps) {
            container.addView(button(context, app, darkBackground, container, (buttonHeight * context.resources.displayMetrics.density).toInt()))
        }
    }

    private fun button(context: Context, app: App, darkBackground: Boolean, container: ViewGroup, height: Int): View {
        val model = getKoin().get<FloatingButtonViewModel>()
        model.init(app, darkBackground)
        val button = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
        }
        val icon = ImageView(context).apply { id = ViewIds.icon_button }
        button.addView(icon, LinearLayout.LayoutParams(height, height))
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val title = TextView(context).apply { id = ViewIds.title_view }
        val subtitle = TextView(context).apply { id = ViewIds.subtitle_view }
        texts.addView(title)
        texts.addView(subtitle)
        button.addView(texts)

        val removers = mutableListOf<() -> Unit>()
        fun <T> observe(data: LiveData<T>, observer: Observer<T>) {
            data.observeForever(observer)
            removers += { data.removeObserver(observer) }
        }
        button.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                model.onCreate()
                observe(model.title, Observer { title.text = it })
                observe(model.subtitle, Observer { subtitle.text = it })
                observe(model.textColor, Observer { title.setTextColor(it); subtitle.setTextColor(it) })
                observe(model.background, Observer { button.setBackgroundColor(it) })
                observe(model.iconBackground, Observer { icon.setBackgroundColor(it) })
                observe(model.logo, Observer { icon.setImageBitmap(it) })
                observe(model.closeEvent, Observer { event -> event.content?.let { container.removeView(button) } })
            }

            override fun onViewDetachedFromWindow(v: View) {
                removers.forEach { it() }
                removers.clear()
                model.onDestroy()
            }
        })
        button.setOnClickListener { open(app, container) }
        return button
    }

    private fun open(app: App, container: ViewGroup) {
        val view = LayoutInflater.from(container.context).inflate(LayoutIds.pwa_app_view, container, false)
        val webView = view.findViewById<PWAWebView>(ViewIds.pwaWebView)
        webView.setCallback(object : PWAWebView.PWAWebViewCallback {
            override fun close() {
                container.removeView(view)
                webView.onDestroy()
            }
        })
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.loadPWA(FragmentManager.findFragment(container), app.url)
    }
}
