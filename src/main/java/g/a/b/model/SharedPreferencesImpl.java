package g.a.b.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

@Metadata(d1 = {"\u0000F\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\b\n\u0002\b\u0004\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\r\u0018\u0000 %2\u00020\u0001:\u0001%B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\b\u0010\u0007\u001a\u00020\bH\u0016J\u0010\u0010\t\u001a\u00020\b2\u0006\u0010\n\u001a\u00020\u000bH\u0016J\b\u0010\f\u001a\u00020\rH\u0016J!\u0010\u000e\u001a\u0004\u0018\u00010\u000f2\u0006\u0010\u0010\u001a\u00020\u000b2\b\u0010\u0011\u001a\u0004\u0018\u00010\u000fH\u0016\u00a2\u0006\u0002\u0010\u0012J\u000e\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u00150\u0014H\u0016J\u001c\u0010\u0016\u001a\u0004\u0018\u00010\u000b2\u0006\u0010\u0010\u001a\u00020\u000b2\b\u0010\u0011\u001a\u0004\u0018\u00010\u000bH\u0016J@\u0010\u0017\u001a\u0016\u0012\u0004\u0012\u00020\u000b\u0018\u00010\u0018j\n\u0012\u0004\u0012\u00020\u000b\u0018\u0001`\u00192\u0006\u0010\u0010\u001a\u00020\u000b2\u001a\u0010\u001a\u001a\u0016\u0012\u0004\u0012\u00020\u000b\u0018\u00010\u0018j\n\u0012\u0004\u0012\u00020\u000b\u0018\u0001`\u0019H\u0016J\u0018\u0010\u001b\u001a\u00020\b2\u0006\u0010\u0010\u001a\u00020\u000b2\u0006\u0010\u001c\u001a\u00020\u000fH\u0016J\u0018\u0010\u001d\u001a\u00020\b2\u0006\u0010\u0010\u001a\u00020\u000b2\u0006\u0010\u001c\u001a\u00020\u000bH\u0016J(\u0010\u001e\u001a\u00020\b2\u0006\u0010\u0010\u001a\u00020\u000b2\u0016\u0010\u001f\u001a\u0012\u0012\u0004\u0012\u00020\u000b0\u0018j\b\u0012\u0004\u0012\u00020\u000b`\u0019H\u0016J\u0010\u0010 \u001a\u00020\b2\u0006\u0010\u0010\u001a\u00020\u000bH\u0016J\u0010\u0010!\u001a\u00020\b2\u0006\u0010\"\u001a\u00020\u0015H\u0016J\u0010\u0010#\u001a\u00020\b2\u0006\u0010$\u001a\u00020\rH\u0016R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\u0000\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006&"}, d2 = {"Lcar/pace/pwakit/model/SharedPreferencesImpl;", "Lcar/pace/pwakit/model/SharedPreferencesModel;", "sharedPreferences", "Landroid/content/SharedPreferences;", "(Landroid/content/SharedPreferences;)V", "getSharedPreferences", "()Landroid/content/SharedPreferences;", "deleteAllPWAStates", "", "deletePWAState", "url", "", "getCar", "Lcar/pace/pwakit/model/Car;", "getInt", "", "key", "defValue", "(Ljava/lang/String;Ljava/lang/Integer;)Ljava/lang/Integer;", "getPWAStates", "", "Lcar/pace/pwakit/model/SharedPreferencesModel$PWAState;", "getString", "getStringSet", "Ljava/util/HashSet;", "Lkotlin/collections/HashSet;", "defValues", "putInt", "value", "putString", "putStringSet", "values", "remove", "savePWAState", "pwaState", "setCar", "car", "Companion", "pwakit_release"}, mv = {1, 1, 15})
public final class SharedPreferencesImpl implements g.a.b.model.SharedPreferencesModel {
    @org.jetbrains.annotations.NotNull()
    private final android.content.SharedPreferences sharedPreferences;

    // Loads the companion object
    static {
        new Companion(null);
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public java.util.List<g.a.b.model.SharedPreferencesModel.PWAState> getPWAStates() {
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
    
    @java.lang.Override()
    public synchronized void savePWAState(@org.jetbrains.annotations.NotNull()
    g.a.b.model.SharedPreferencesModel.PWAState pwaState) {
        Iterable iterable = getPWAStates();
        Gson gson = new Gson();
        Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (SharedPreferencesModel.PWAState state : (Iterable<SharedPreferencesModel.PWAState>) iterable) {
            collection.add(gson.toJson(state));
        }
        HashSet set = new HashSet<>(collection);
        set.add(gson.toJson(pwaState));
        SharedPreferences.Editor editor = sharedPreferences.edit();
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
    public void deletePWAState(@org.jetbrains.annotations.NotNull()
    java.lang.String url) {
        Iterable iterable = getPWAStates();
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (SharedPreferencesModel.PWAState state : (Iterable<SharedPreferencesModel.PWAState>) iterable) {
            if (!Intrinsics.areEqual((Object) state.getUrl(), (Object) url)) {
                list.add(state);
            }
        }
        Gson gson = new Gson();
        Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) list, 10));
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
