/*
 * Wraps the app's private SharedPreferences file, named after the package, with typed save, read
 * and remove helpers, plus Gson storage for a list of charging stations. Every method tolerates a
 * null context: saves and removes then do nothing, and reads return a default. Writes use apply(),
 * so the in-memory values change at once and reach disk asynchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.ChargingStation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PrefsUtils {

    public static void saveString(Context context, String key, String value) {
        if (context != null) {
            // Every helper opens this same file, so keys share one namespace across types; reading
            // a key stored as an int with getString throws ClassCastException.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // apply() does not report failure; a read right after this call already sees the new
            // value.
            editor.apply();
        }
    }

    public static void saveInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static void saveLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            // Gives false both when the key is unset and when the context is null, so callers
            // cannot tell either case from a stored false.
            return sharedPreferences.getBoolean(key, false);
        }
        return false;
    }

    public static String getString(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Empty string, not null, when unset. Saving null through saveString removes the key,
            // after which this also returns "".
            return sharedPreferences.getString(key, "");
        }
        return "";
    }

    public static int getInt(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // 0 both when unset and when the context is null, so a stored 0 looks the same as
            // absence.
            return sharedPreferences.getInt(key, 0);
        }
        return 0;
    }

    public static long getLong(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return sharedPreferences.getLong(key, 0);
        }
        return 0;
    }

    public static void removePref(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * The whole list is serialized to one JSON string under a fixed key, replacing any earlier
     * list; a null list is stored as the text "null".
     */
    public static void saveStations(Context context, ArrayList<ChargingStation> chargingStations) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Gson gson = new Gson();
            String chargingStationsSerialized = gson.toJson(chargingStations);
            editor.putString("near_stations_list", chargingStationsSerialized);
            editor.apply();
        }
    }

    public static ArrayList<ChargingStation> loadStations(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // With no stored value the default is null, and Gson returns null for null input, so
            // this method returns null just as it does for a null context.
            String json = sharedPreferences.getString("near_stations_list", null);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ChargingStation objects rather than generic maps.
            Type type = new TypeToken<ArrayList<ChargingStation>>(){}.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    /**
     * Removes only the stations key; all other preferences stay.
     */
    public static void clearStations(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("near_stations_list");
            editor.apply();
        }
    }
}
