/*
 * Sends each Intent carried by an observed Event as a broadcast through the given Context; an
 * event whose content is null sends nothing.
 */
package car.pace.pwakit.pwa.webview

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import lib.core.pwa.utils.Event

internal class IntentBroadcastObserver<T>(private val context: Context) : Observer<Event<out Intent>> {

    override fun onChanged(event: Event<out Intent>) {
        event.content?.let { intent ->
            context.sendBroadcast(intent)
        }
    }
}
