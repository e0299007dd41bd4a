/*
 * Copies the values of a named private SharedPreferences file into the default preferences exactly
 * once. A "migrated" flag is written to the source file only after the copy commits, so a failed
 * copy is retried on the next call.
 */
package jp.pelravio.dragonegg2.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;

/**
 * 設定値の引き継ぎを行います。
 */
public class PreferenceMigrator {

    private static final String MIGRATED_KEY = "migrated";

    /**
     * デフォルト設定にカスタム設定の値を流し込みます。
     * <p>
     *     1. contextとcustomNameを元に取得したカスタム設定から値を読み取る
     *     2. contextを元にデフォルトの設定情報を取得する
     *     3. カスタム設定からデフォルト設定に値を流し込む
     * </p>
     * <p>
     *     最後やったかどうかをカスタム設定の方に書き入れる
     * </p>
     * @param customSpecKeyName カスタム設定のキー名
     * @param context Context
     */
    public static void migrate(String customSpecKeyName, Context context) {
        //カスタム設定を取得
        final SharedPreferences preference = context.getSharedPreferences(customSpecKeyName, Context.MODE_PRIVATE);
        final SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
        migrate(preference, defaultPreference);
    }

    private static void migrate(SharedPreferences custom, SharedPreferences dest) {
        // A flag already set means a previous call completed, so nothing is copied again.
        if (custom.getBoolean(MIGRATED_KEY, false)) {
            return; //移行済み
        }

        final SharedPreferences.Editor editor = dest.edit();

        // Only String, Boolean, Integer, Long and Float values are copied. Values of other types,
        // such as string sets, are skipped. Existing keys in the destination are overwritten.
        for (Map.Entry<String, ?> entry : custom.getAll().entrySet()) {
            Object value = entry.getValue();

            //型ごとに値を書き込む
            if (value instanceof String)
                editor.putString(entry.getKey(), (String) value);
            else if (value instanceof Boolean)
                editor.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof Integer)
                editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Long)
                editor.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Float)
                editor.putFloat(entry.getKey(), (Float) value);
        }

        // commit is used instead of apply because the synchronous result decides whether the flag
        // may be set.
        boolean succeeded = editor.commit();

        if (!succeeded) {
            //失敗したので、次回DefaultのPrefへの引き継ぎをやり直さないと
            return;
        }

        // Written only after the copy succeeded. If this commit fails, the next call copies the
        // same values again, which overwrites them with equal values.
        succeeded = custom.edit().putBoolean(MIGRATED_KEY, true).commit();

        if (succeeded) {
            Log.d("migration", "マイグレーション成功");
        }
    }
}
