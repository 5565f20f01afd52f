/*
 * Stores and reads string values in a private SharedPreferences file named app_preferences. The
 * file is looked up from the application context on every call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltazo.driver.YPTripApplication;

/**
 * Plain string values in the app's SharedPreferences.
 */
public class PreferenceUtils {
    private static final String FILE = "app_preferences";

    private static SharedPreferences preferences() {
        return YPTripApplication.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, while the in-memory value is visible to
        // getString at once.
        preferences().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        // defaultValue is returned when the key has never been stored or has been removed.
        return preferences().getString(key, defaultValue);
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
