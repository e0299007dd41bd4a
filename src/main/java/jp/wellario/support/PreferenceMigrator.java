/*
 * Copies every entry of a named SharedPreferences file into the default SharedPreferences once. It
 * then marks the old file with a "migrated" flag so later calls return at once. The old entries
 * are left in place.
 */
package jp.wellario.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;

public class PreferenceMigrator {
    private static final String MIGRATED_KEY = "migrated";

    public static void migrate(String oldPreferencesName, Context context) {
        // 旧パッケージのSharedPreferences
        SharedPreferences oldPrefs = context.getSharedPreferences(oldPreferencesName, Context.MODE_PRIVATE);

        // デフォルトのSharedPreferences
        SharedPreferences newPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        migrate(oldPrefs, newPrefs);
    }

    @SuppressWarnings("unchecked")
    private static void migrate(SharedPreferences oldPrefs, SharedPreferences newPrefs) {
        // The flag lives in the old file, so even an empty old file gets the flag after the first
        // run and is never copied again.
        if (oldPrefs.getBoolean(MIGRATED_KEY, false)) {
            return;
        }

        SharedPreferences.Editor editor = newPrefs.edit();

        // 旧パッケージのSharedPreferencesの全て読み出し
        Map<String, Object> entries = (Map<String, Object>)oldPrefs.getAll();

        // デフォルトのSharedPreferencesに全て書き込む
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            Object v = entry.getValue();
            // Only String, Boolean, Integer, Long and Float values are copied; other types, such
            // as string sets, are skipped silently.
            if (v instanceof String) {
                editor.putString(entry.getKey(), (String)v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean)v);
            } else if (v instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer)v);
            } else if (v instanceof Long) {
                editor.putLong(entry.getKey(), (Long)v);
            } else if (v instanceof Float) {
                editor.putFloat(entry.getKey(), (Float)v);
            }
        }

        // commit() is synchronous, and the flag is written only after the copy succeeded, so a
        // failed copy is retried on the next call.
        if (editor.commit()) {
            if (oldPrefs.edit().putBoolean(MIGRATED_KEY, true).commit()) {
                Log.d("migration", "マイグレーション成功");
            }
        }
    }
}
