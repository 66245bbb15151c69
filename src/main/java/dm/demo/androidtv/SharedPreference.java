/*
 * Stores and reads string values, such as the login's user name and password under the two public
 * keys, in the app-private preferences file named login, which every call fetches again from the
 * given context.
 */
package dm.demo.androidtv;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    public static final String userName = "userName";
    public static final String passWord = "passWord";
    private static final String PREFERENCE_NAME = "login";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void writeStringData(Context context, String key, String value) {
        // apply saves to disk in the background, but a read made right after it already sees the
        // new value in memory.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /*the stored value, or null when there is none*/
    public static String reaStringData(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }
}
