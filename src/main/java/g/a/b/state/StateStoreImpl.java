package g.a.b.state;

import androidx.lifecycle.r;

import java.util.ArrayList;

/**
 * Holds state only in these in-memory fields. This class never writes urls itself.
 */
public final class StateStoreImpl implements StateStore {
    @org.jetbrains.annotations.NotNull()
    private final r<ArrayList<java.lang.String>> urls = new r<>();
    @org.jetbrains.annotations.NotNull()
    private final r<StateStore.StateEntry> states = new r<>();
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public r<ArrayList<java.lang.String>> getUrls() {
        return urls;
    }
    
    @java.lang.Override()
    public void addState(@org.jetbrains.annotations.NotNull()
    java.lang.String url, @org.jetbrains.annotations.Nullable()
    java.lang.String reopenUrl, @org.jetbrains.annotations.Nullable()
    java.lang.String state) {
        // A new StateEntry is built on every call; reopenUrl and state may be null.
        getStates().b(new StateStore.StateEntry(url, reopenUrl, state));
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public r<StateStore.StateEntry> getStates() {
        return states;
    }
    
    public StateStoreImpl() {
        super();
    }
}
