/*
 * Stand-in for PACE's PWA kit (not served): what the open web apps report for their buttons: the
 * addresses no longer valid, and a new title/subtitle for one address.
 */
package lib.core.pwa.state;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public final class PWAEventManager {
    private final MutableLiveData<ArrayList<String>> invalidPWAs = new MutableLiveData<>();
    private final MutableLiveData<FloatingButtonInfo> floatingButtonInfo = new MutableLiveData<>();

    public MutableLiveData<ArrayList<String>> getInvalidPWAs() {
        return invalidPWAs;
    }

    public MutableLiveData<FloatingButtonInfo> getFloatingButtonInfo() {
        return floatingButtonInfo;
    }

    public static final class FloatingButtonInfo {
        private final String url;
        private final String title;
        private final String subtitle;

        public FloatingButtonInfo(String url, String title, String subtitle) {
            this.url = url;
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getUrl() { return url; }
        public String getTitle() { return title; }
        public String getSubtitle() { return subtitle; }
    }
}
