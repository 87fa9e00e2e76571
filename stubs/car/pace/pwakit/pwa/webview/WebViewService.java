/*
 * Stand-in for PACE's PWA kit (not served): what a web view's model reaches in the kit: the apps'
 * states and the events for their buttons.
 */
package car.pace.pwakit.pwa.webview;

import g.a.b.state.StateStore;
import lib.core.pwa.state.PWAEventManager;

public final class WebViewService {
    private final StateStore stateStore;
    private final PWAEventManager eventManager;

    public WebViewService(StateStore stateStore, PWAEventManager eventManager) {
        this.stateStore = stateStore;
        this.eventManager = eventManager;
    }

    public StateStore getStateStore() { return stateStore; }
    public PWAEventManager getEventManager() { return eventManager; }
}
