/*
 * Contract for storing PWA states and car data, implemented by SharedPreferencesImpl, plus the
 * PWAState value type that it serializes with Gson. An interface field forces the companion class
 * to load when the interface initializes.
 */
package g.a.b.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public abstract interface SharedPreferencesModel {
    // Loads the companion object when the interface is initialized
    boolean companionLoaded = loadCompanion();

    static boolean loadCompanion() {
        Companion companion = Companion.INSTANCE;
        return true;
    }
    
    /**
     * Returns all saved states, giving an empty list rather than null when none are stored.
     */
    @org.jetbrains.annotations.NotNull()
    public abstract List<g.a.b.model.SharedPreferencesModel.PWAState> getPWAStates();
    
    public abstract void setCar(@org.jetbrains.annotations.NotNull()
    g.a.b.model.Car car);
    
    /**
     * Adds a state; in SharedPreferencesImpl an identical state is stored once, while one
     * differing in any field becomes an extra entry.
     */
    public abstract void savePWAState(@org.jetbrains.annotations.NotNull()
    g.a.b.model.SharedPreferencesModel.PWAState pwaState);
    
    public abstract void remove(@org.jetbrains.annotations.NotNull()
    java.lang.String key);
    
    public abstract void deleteAllPWAStates();
    
    /**
     * Removes every state whose url equals the given one.
     */
    public abstract void deletePWAState(@org.jetbrains.annotations.NotNull()
    java.lang.String url);
    
    /**
     * Immutable record of a PWA's url, the url to reopen and a state string; Gson writes and reads
     * these three fields as JSON.
     */
    public static final class PWAState {
        @org.jetbrains.annotations.NotNull()
        private final java.lang.String url;
        @org.jetbrains.annotations.Nullable()
        private final java.lang.String reopenUrl;
        @org.jetbrains.annotations.Nullable()
        private final java.lang.String state;
        
        public PWAState(@org.jetbrains.annotations.NotNull()
        java.lang.String url, @org.jetbrains.annotations.Nullable()
        java.lang.String reopenUrl, @org.jetbrains.annotations.Nullable()
        java.lang.String state) {
            super();
            this.url = url;
            this.reopenUrl = reopenUrl;
            this.state = state;
        }
        
        @org.jetbrains.annotations.NotNull()
        public final java.lang.String getUrl() {
            return url;
        }
        
        @org.jetbrains.annotations.Nullable()
        public final java.lang.String getReopenUrl() {
            return reopenUrl;
        }
        
        @org.jetbrains.annotations.Nullable()
        public final java.lang.String getState() {
            return state;
        }
        
        @java.lang.Override()
        public boolean equals(@org.jetbrains.annotations.Nullable()
        java.lang.Object other) {
            // Two states are equal when url, reopenUrl and state all match, with nulls matching
            // each other.
            if (this != other) {
                if (other instanceof PWAState) {
                    PWAState pwaState = (PWAState) other;
                    if (Intrinsics.areEqual(url, pwaState.url)
                            && Intrinsics.areEqual(reopenUrl, pwaState.reopenUrl)
                            && Intrinsics.areEqual(state, pwaState.state)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        
        @java.lang.Override()
        public int hashCode() {
            java.lang.String url = this.url;
            // url is null-checked despite its annotation because Gson can create instances without
            // this constructor when the JSON lacks url. Example: with only url set, with hash h,
            // the result is h × 31 × 31 = 961h.
            int result = (url != null ? url.hashCode() : 0) * 31;
            java.lang.String reopenUrl = this.reopenUrl;
            int result1 = (result + (reopenUrl != null ? reopenUrl.hashCode() : 0)) * 31;
            java.lang.String state = this.state;
            return result1 + (state != null ? state.hashCode() : 0);
        }
        
        @java.lang.Override()
        @org.jetbrains.annotations.NotNull()
        public java.lang.String toString() {
            return "PWAState(url=" + url + ", reopenUrl=" + reopenUrl + ", state=" + state + ")";
        }
    }

    /**
     * Holds no members; its single INSTANCE is created when this class is first used.
     */
    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
            super();
        }
    }
}
