/*
 * Persists PWA states and car fields in one SharedPreferences file. All PWA states live together
 * under the key pwaStates as a string set of Gson JSON. savePWAState and deletePWAState therefore
 * read the whole set through getPWAStates, change it, and write a new set back. Every write uses
 * apply, which updates the in-memory preferences at once and writes to disk in the background.
 */
package g.a.b.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class SharedPreferencesImpl implements g.a.b.model.SharedPreferencesModel {
    @org.jetbrains.annotations.NotNull()
    private final android.content.SharedPreferences sharedPreferences;

    // Loads the companion object
    static {
        // Instantiates the companion once on class initialization; the instance is not kept.
        new Companion(null);
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public java.util.List<g.a.b.model.SharedPreferencesModel.PWAState> getPWAStates() {
        // A missing key yields null, which leads to an empty list below; the order follows the
        // stored set and is not defined.
        Iterable stringSet = sharedPreferences.getStringSet("pwaStates", null);
        List list = new ArrayList<>();
        Gson gson = new Gson();
        if (stringSet != null) {
            for (String json : (Iterable<String>) stringSet) {
                Object state = gson.fromJson(json, SharedPreferencesModel.PWAState.class);
                list.add(state);
            }
        }
        return list;
    }
    
    @java.lang.Override()
    public void setCar(@org.jetbrains.annotations.NotNull()
    g.a.b.model.Car car) {
        // Each non-null field is written in its own apply, while a null field leaves any earlier
        // stored value in place.
        String vin = car.getVin();
        if (vin != null) {
            putString("vin", vin);
        }
        String fuelType = car.getFuelType();
        if (fuelType != null) {
            putString("fuelType", fuelType);
        }
        Number expectedAmount = car.getExpectedAmount();
        if (expectedAmount != null) {
            putInt("expectedAmount", expectedAmount.intValue());
        }
        Number mileage = car.getMileage();
        if (mileage != null) {
            putInt("mileage", mileage.intValue());
        }
    }
    
    /**
     * synchronized keeps two read-modify-write updates on this instance from losing each other's
     * entry; other instances or direct edits to the same file are not covered.
     */
    @java.lang.Override()
    public synchronized void savePWAState(@org.jetbrains.annotations.NotNull()
    g.a.b.model.SharedPreferencesModel.PWAState pwaState) {
        Iterable iterable = getPWAStates();
        Gson gson = new Gson();
        // collectionSizeOrDefault uses the list size as the initial capacity, or 10 when the
        // iterable is not a collection.
        Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (SharedPreferencesModel.PWAState state : (Iterable<SharedPreferencesModel.PWAState>) iterable) {
            collection.add(gson.toJson(state));
        }
        // The set drops entries whose JSON is identical, so saving an equal state twice stores it
        // once. A state with the same url but another reopenUrl or state is added alongside the
        // old one, not in its place.
        HashSet set = new HashSet<>(collection);
        set.add(gson.toJson(pwaState));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing and then putting in the same edit replaces the stored set with this new set
        // object.
        editor.remove("pwaStates");
        editor.putStringSet("pwaStates", set);
        editor.apply();
    }
    
    @java.lang.Override()
    public void remove(@org.jetbrains.annotations.NotNull()
    java.lang.String key) {
        sharedPreferences.edit().remove(key).apply();
    }
    
    public void putInt(@org.jetbrains.annotations.NotNull()
    java.lang.String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }
    
    public void putString(@org.jetbrains.annotations.NotNull()
    java.lang.String key, @org.jetbrains.annotations.NotNull()
    java.lang.String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
    
    @java.lang.Override()
    public void deleteAllPWAStates() {
        sharedPreferences.edit().remove("pwaStates").apply();
    }
    
    @java.lang.Override()
    public synchronized void deletePWAState(@org.jetbrains.annotations.NotNull()
    java.lang.String url) {
        Iterable iterable = getPWAStates();
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (SharedPreferencesModel.PWAState state : (Iterable<SharedPreferencesModel.PWAState>) iterable) {
            // Keeps every state whose url differs; an unknown url rewrites the set unchanged.
            if (!Intrinsics.areEqual(state.getUrl(), url)) {
                list.add(state);
            }
        }
        Gson gson = new Gson();
        Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            collection.add(gson.toJson(iterator.next()));
        }
        HashSet set = new HashSet<>(collection);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("pwaStates");
        editor.putStringSet("pwaStates", set);
        editor.apply();
    }
    
    public SharedPreferencesImpl(@org.jetbrains.annotations.NotNull()
    android.content.SharedPreferences sharedPreferences) {
        super();
        this.sharedPreferences = sharedPreferences;
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
