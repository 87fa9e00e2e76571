package g.a.b.state;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

/**
 * The web apps' states kept while the app runs: the latest entry one app reported, and the urls.
 */
public interface StateStore {

    MutableLiveData<ArrayList<String>> getUrls();

    void addState(String url, String reopenUrl, String state);

    MutableLiveData<StateEntry> getStates();

    final class StateEntry {
        private final String url;
        private final String reopenUrl;
        private final String state;

        public StateEntry(String url, String reopenUrl, String state) {
            this.url = url;
            this.reopenUrl = reopenUrl;
            this.state = state;
        }

        public String getUrl() {
            return url;
        }

        public String getReopenUrl() {
            return reopenUrl;
        }

        public String getState() {
            return state;
        }
    }
}
