/*
 * Copies String, boolean, int, long and float entries from a named private preference file into
 * the default preferences, once. A "migrated" flag in the source file is set only after the copy
 * commits. Entries of other types, such as string sets, are not copied, and target keys that are
 * absent from the source are kept.
 */
package app.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

public abstract class PreferencesMigrator {
	private static void copyPreferences(SharedPreferences fromPrefs, 
			SharedPreferences toPrefs) {
		if (!fromPrefs.getBoolean("migrated", false)) {

			SharedPreferences.Editor editor = toPrefs.edit();

			Map.Entry entry;
			for (final Iterator iterator = fromPrefs.getAll().entrySet().iterator(); 
					iterator.hasNext(); ) {
				entry = (Map.Entry) iterator.next();
				Object value = entry.getValue();
				if (value instanceof String) {
					editor.putString((String) entry.getKey(), (String) value);
				} else if (value instanceof Boolean) {
					editor.putBoolean((String) entry.getKey(), (Boolean) value);
				} else if (value instanceof Integer) {
					editor.putInt((String) entry.getKey(), (Integer) value);
				} else if (value instanceof Long) {
					editor.putLong((String) entry.getKey(), (Long) value);
				} else if (value instanceof Float) {
					editor.putFloat((String) entry.getKey(), (Float) value);
				}
			}

			// commit is synchronous and returns false on failure. That leaves the flag unset, so
			// the next call copies again and overwrites target values that have the same keys.
			if (editor.commit()) {
				SharedPreferences.Editor oldEditor = fromPrefs.edit();
				if (oldEditor.putBoolean("migrated", true).commit()) {
					Log.d("migration", "マイグレーション成功");
				}
			}

		}
	}

	public static void migrate(String paramsName, final Context context) {

		SharedPreferences params = context.getSharedPreferences(paramsName,
				Context.MODE_PRIVATE); // 既存のsharedPreference
		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context); // 現場のsharedPreference
		copyPreferences(params, defaultPreferences);
	}
}
