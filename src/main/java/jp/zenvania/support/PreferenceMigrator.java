package jp.zenvania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;

public class PreferenceMigrator {
    /**
     * This flag is written into the old file, not the target.
     */
    private static final String MIGRATED_KEY = "migrated";

    public static void migrate(String oldPrefName, Context context) {
        SharedPreferences source = context.getSharedPreferences(oldPrefName, Context.MODE_PRIVATE);
        SharedPreferences target = PreferenceManager.getDefaultSharedPreferences(context);
        migrate(source, target);
    }

    /**
     * One-time copy from the old file into the default preferences. Keys with the same name in the
     * target are overwritten.
     */
    private static void migrate(SharedPreferences source, SharedPreferences target) {
        if (source.getBoolean(MIGRATED_KEY, false)) {
            //移行済み
            return;
        }
        SharedPreferences.Editor prefsEditor = target.edit();
        // Only String, Boolean, Integer, Long and Float values are copied; string sets are
        // skipped.
        for (Map.Entry<String, ?> f : source.getAll().entrySet()) {
            Object k = f.getValue();
            if (k instanceof String) {
                prefsEditor.putString(f.getKey(), (String) k);
            } else if (k instanceof Boolean) {
                prefsEditor.putBoolean(f.getKey(), (Boolean) k);
            } else if (k instanceof Integer) {
                prefsEditor.putInt(f.getKey(), (Integer) k);
            } else if (k instanceof Long) {
                prefsEditor.putLong(f.getKey(), (Long) k);
            } else if (k instanceof Float) {
                prefsEditor.putFloat(f.getKey(), (Float) k);
            }
        }
        // The flag is set only after the target commit succeeds, so a failed copy is retried next
        // time. If the flag commit fails, the copy runs again and overwrites target values.
        if (prefsEditor.commit()) {
            if(source.edit().putBoolean(MIGRATED_KEY, true).commit()){
                Log.d("migration", "マイグレーション成功");
            }
        }
    }

}
