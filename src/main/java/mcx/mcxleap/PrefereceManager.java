/*
 * Wraps one named SharedPreferences file opened with mode 0 (Context.MODE_PRIVATE), with a single
 * editor created in the constructor. The setter stores a boolean under the given key and applies
 * it. The getter reads the boolean stored under the key equal to the file name, defaulting to
 * true.
 */
package mcx.mcxleap;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefereceManager {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    String prefName;
    int PRIVATE_MODE = 0;

    public PrefereceManager(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
        prefs = context.getSharedPreferences(
                prefName, PRIVATE_MODE);
        edit = prefs.edit();
    }

    public void setFirestTimeLaunch(String key, boolean isFirestTimeLaunch) {
        edit.putBoolean(key, isFirestTimeLaunch);
        edit.apply();

    }

    public boolean isFirstTimeLaunch() {
        return  prefs.getBoolean(prefName, true);
    }

}
