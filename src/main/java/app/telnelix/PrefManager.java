/*
 * Reads and writes int values in a private SharedPreferences file, one key at a time, with 0 as
 * the default on reads.
 */
package app.telnelix;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    // mode: "read" to read the file, "edit" to write to it
    public PrefManager(Context context, String file, String mode) {
        preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // Only the mode "edit" creates an editor, so only an instance made with it may call
        // SaveIntData; any other mode string gives a read-only instance.
        if (mode.equals("edit")) {
            editor = preferences.edit();
        }
    }

    public int ReadInt(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return preferences.getInt(key, 0);
    }

    public void SaveIntData(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }
}
