/*
 * Stand-in for the Preffy preferences library, which no registry here serves: the calls the app
 * makes, kept in the app's default SharedPreferences.
 */
package in.shrinathbhosale.preffy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preffy {

    private final SharedPreferences preferences;

    private Preffy(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Preffy getInstance(Context context) {
        return new Preffy(context);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** The saved value, or null when none is saved. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
