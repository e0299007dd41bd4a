/*
 * Copies every entry of a named SharedPreferences file into the app's default preferences once. It
 * then marks the source with a "migrated" flag, so later calls return at once.
 */
package jp.zenvania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;

public class PreferenceMigrator {
    private static final String MIGRATED_KEY = "migrated";

    public static void migrate(String oldPrefName, Context context) {
        SharedPreferences source = context.getSharedPreferences(oldPrefName, Context.MODE_PRIVATE);
        SharedPreferences target = PreferenceManager.getDefaultSharedPreferences(context);
        migrate(source, target);
    }

    private static void migrate(SharedPreferences source, SharedPreferences target) {
        if (source.getBoolean(MIGRATED_KEY, false)) {
            //移行済み
            return;
        }
        SharedPreferences.Editor prefsEditor = target.edit();
        // String, Boolean, Integer, Long and Float values are copied under the same key,
        // overwriting any value already in the target. Other value types, such as string sets, are
        // left out.
        for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                prefsEditor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                prefsEditor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                prefsEditor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                prefsEditor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                prefsEditor.putFloat(entry.getKey(), (Float) value);
            }
        }
        // commit() writes synchronously and reports success. The flag is set only after the target
        // commit succeeds, so a failed copy is retried on the next call.
        if (prefsEditor.commit()) {
            if(source.edit().putBoolean(MIGRATED_KEY, true).commit()){
                Log.d("migration", "マイグレーション成功");
            }
        }
    }

}
