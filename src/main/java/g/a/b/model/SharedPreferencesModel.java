package g.a.b.model;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

@Metadata(d1 = {"\u0000>\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\b\n\u0002\b\u0004\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u000e\bf\u0018\u0000  2\u00020\u0001:\u0002 !J\b\u0010\u0002\u001a\u00020\u0003H&J\u0010\u0010\u0004\u001a\u00020\u00032\u0006\u0010\u0005\u001a\u00020\u0006H&J\b\u0010\u0007\u001a\u00020\bH&J#\u0010\t\u001a\u0004\u0018\u00010\n2\u0006\u0010\u000b\u001a\u00020\u00062\n\b\u0002\u0010\f\u001a\u0004\u0018\u00010\nH&\u00a2\u0006\u0002\u0010\rJ\u000e\u0010\u000e\u001a\b\u0012\u0004\u0012\u00020\u00100\u000fH&J\u001e\u0010\u0011\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u000b\u001a\u00020\u00062\n\b\u0002\u0010\f\u001a\u0004\u0018\u00010\u0006H&JB\u0010\u0012\u001a\u0016\u0012\u0004\u0012\u00020\u0006\u0018\u00010\u0013j\n\u0012\u0004\u0012\u00020\u0006\u0018\u0001`\u00142\u0006\u0010\u000b\u001a\u00020\u00062\u001c\b\u0002\u0010\u0015\u001a\u0016\u0012\u0004\u0012\u00020\u0006\u0018\u00010\u0013j\n\u0012\u0004\u0012\u00020\u0006\u0018\u0001`\u0014H&J\u0018\u0010\u0016\u001a\u00020\u00032\u0006\u0010\u000b\u001a\u00020\u00062\u0006\u0010\u0017\u001a\u00020\nH&J\u0018\u0010\u0018\u001a\u00020\u00032\u0006\u0010\u000b\u001a\u00020\u00062\u0006\u0010\u0017\u001a\u00020\u0006H&J(\u0010\u0019\u001a\u00020\u00032\u0006\u0010\u000b\u001a\u00020\u00062\u0016\u0010\u001a\u001a\u0012\u0012\u0004\u0012\u00020\u00060\u0013j\b\u0012\u0004\u0012\u00020\u0006`\u0014H&J\u0010\u0010\u001b\u001a\u00020\u00032\u0006\u0010\u000b\u001a\u00020\u0006H&J\u0010\u0010\u001c\u001a\u00020\u00032\u0006\u0010\u001d\u001a\u00020\u0010H&J\u0010\u0010\u001e\u001a\u00020\u00032\u0006\u0010\u001f\u001a\u00020\bH&\u00a8\u0006\""}, d2 = {"Lcar/pace/pwakit/model/SharedPreferencesModel;", "", "deleteAllPWAStates", "", "deletePWAState", "url", "", "getCar", "Lcar/pace/pwakit/model/Car;", "getInt", "", "key", "defValue", "(Ljava/lang/String;Ljava/lang/Integer;)Ljava/lang/Integer;", "getPWAStates", "", "Lcar/pace/pwakit/model/SharedPreferencesModel$PWAState;", "getString", "getStringSet", "Ljava/util/HashSet;", "Lkotlin/collections/HashSet;", "defValues", "putInt", "value", "putString", "putStringSet", "values", "remove", "savePWAState", "pwaState", "setCar", "car", "Companion", "PWAState", "pwakit_release"}, mv = {1, 1, 15})
public abstract interface SharedPreferencesModel {
    // Loads the companion object when the interface is initialized
    boolean companionLoaded = loadCompanion();

    static boolean loadCompanion() {
        Companion companion = Companion.INSTANCE;
        return true;
    }
    
    @org.jetbrains.annotations.NotNull()
    public abstract List<g.a.b.model.SharedPreferencesModel.PWAState> getPWAStates();
    
    public abstract void setCar(@org.jetbrains.annotations.NotNull()
    g.a.b.model.Car car);
    
    public abstract void savePWAState(@org.jetbrains.annotations.NotNull()
    g.a.b.model.SharedPreferencesModel.PWAState pwaState);
    
    public abstract void remove(@org.jetbrains.annotations.NotNull()
    java.lang.String key);
    
    public abstract void deleteAllPWAStates();
    
    public abstract void deletePWAState(@org.jetbrains.annotations.NotNull()
    java.lang.String url);
    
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
            if (this != other) {
                if (other instanceof PWAState) {
                    PWAState pwaState = (PWAState) other;
                    if (Intrinsics.areEqual((Object) url, (Object) pwaState.url)
                            && Intrinsics.areEqual((Object) reopenUrl, (Object) pwaState.reopenUrl)
                            && Intrinsics.areEqual((Object) state, (Object) pwaState.state)) {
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

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
            super();
        }
    }
}
