/*
 * Keeps a list of urls and the latest state entry in LiveData so observers can follow them.
 */
package g.a.b.state;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public final class StateStoreImpl implements StateStore {
    @org.jetbrains.annotations.NotNull()
    private final MutableLiveData<ArrayList<java.lang.String>> urls = new MutableLiveData<>();
    @org.jetbrains.annotations.NotNull()
    private final MutableLiveData<StateStore.StateEntry> states = new MutableLiveData<>();
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public MutableLiveData<ArrayList<java.lang.String>> getUrls() {
        return urls;
    }
    
    @java.lang.Override()
    public void addState(@org.jetbrains.annotations.NotNull()
    java.lang.String url, @org.jetbrains.annotations.Nullable()
    java.lang.String reopenUrl, @org.jetbrains.annotations.Nullable()
    java.lang.String state) {
        // setValue must run on the main thread, or LiveData throws. Each call replaces the
        // previous entry, so an observer that is not active in between sees only the latest one.
        getStates().setValue(new StateStore.StateEntry(url, reopenUrl, state));
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public MutableLiveData<StateStore.StateEntry> getStates() {
        return states;
    }
    
    public StateStoreImpl() {
        super();
    }
}
