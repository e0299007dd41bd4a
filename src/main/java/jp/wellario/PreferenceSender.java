/*
 * Maps trigger strings found in a URL to a fixed action name plus a set of query parameters read
 * from SharedPreferences. A caller first passes the URL to getSender, which scans the static
 * trigger table and returns the first entry whose key occurs anywhere in the URL, or null. It then
 * reads getActionName and calls getParams with the preferences to build the parameter map. The
 * table is built once at class load, and its entries are never changed afterwards.
 */
package jp.wellario;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferencesより値を取得して送信用のパラメータを組み立てる定型文
 * トリガーとなる文字列がURLに含まれていた場合に使用される
 */
public class PreferenceSender {
    private static final String TAG = "PreferenceSender";
    /**
     * トリガー文字列と、SharedPreferencesを読み込んで送る情報を指定するHashMap
     * key：PreferenceSenderを選ぶための文字列。
     * actionName：アクション名
     * queryParamPreferenceKeyMap: Preferenceから取得してパラメータとする文字列のマップ。
     *     key：パラメータのkey
     *     value：Preferenceから値を取得する時に使用するkey
     */
    private static final HashMap<String, PreferenceSender> SendTriggerPreferenceSenderMap = new HashMap<String, PreferenceSender>() {
        {
            // Yields {"ptype": value of "pushType", "puid": value of "pushUserId"}, for example
            // {"ptype": "", "puid": ""} when neither preference exists.
            put("PUSH_CHECK_ON", new PreferenceSender("registerPushUserId",
                    new HashMap<String, String>() {
                        {
                            put("ptype", "pushType");
                            put("puid", "pushUserId");
                        }
                    }));

            // Same action as PUSH_CHECK_ON but with an empty key map, so getParams returns an
            // empty map.
            put("PUSH_CHECK_OFF", new PreferenceSender("registerPushUserId",
                    new HashMap<String, String>()));
        }
    };

    private final String actionName;
    private final HashMap<String, String> queryParamPreferenceKeyMap;

    private PreferenceSender(String actionName, HashMap<String, String> map) {
        this.actionName = actionName;
        this.queryParamPreferenceKeyMap = map;
    }

    /**
     * A null url throws NullPointerException from contains. If a URL contains both trigger keys,
     * which sender is returned depends on HashMap iteration order, not on the order of the put
     * calls.
     */
    public static PreferenceSender getSender(String url) {
        Log.d(TAG, "getSendAction's param url: " + url);
        for (Map.Entry<String,PreferenceSender> entry : SendTriggerPreferenceSenderMap.entrySet()) {
            if (url.contains(entry.getKey())) {
                Log.d(TAG, "getSender is matched: " + entry.getKey());
                return entry.getValue();
            }
        }
        Log.d(TAG, "getSender is NOT matched.");
        return null;
    }

    public String getActionName() {
        return this.actionName;
    }

    /**
     * Returns a new map on each call, so callers may modify it without touching the sender's own
     * key map.
     */
    public HashMap<String, String> getParams(SharedPreferences sp) {
        HashMap<String, String> parameters = new HashMap<>();
        for (Map.Entry<String, String> entry : this.queryParamPreferenceKeyMap.entrySet()) {
            // A missing preference becomes an empty string rather than being left out, so every
            // configured parameter key is always present.
            parameters.put(entry.getKey(), sp.getString(entry.getValue(), ""));
        }
        return parameters;
    }
}
