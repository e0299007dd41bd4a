/*
 * Maps trigger substrings found in a URL to an action name and to query parameters whose values
 * come from SharedPreferences. A caller first looks up a sender with getSender and then reads
 * getActionName and builds the parameter map with getParams. The lookup table is static and built
 * once, and both of its entries use the same action name.
 */
package jp.zenvania;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PreferenceSender {
    private static final String TAG = "PreferenceSender";

    /**
     * Keys are substrings tested against the URL. PUSH_CHECK_OFF has an empty parameter map, so
     * its getParams result is always empty.
     */
    private final static HashMap<String, PreferenceSender> SendTriggerPreferenceSenderMap = new HashMap<String, PreferenceSender>() {{
        put("PUSH_CHECK_ON", new PreferenceSender("registerPushUserId", new HashMap<String, String>() {{
            put("ptype", "pushType");
            put("puid", "pushUserId");
        }}));
        put("PUSH_CHECK_OFF", new PreferenceSender("registerPushUserId", new HashMap<String, String>() {{
        }}));
    }};

    private final String actionName;
    private final HashMap<String, String> queryParamPreferenceKeyMap;

    private PreferenceSender(String actionName, HashMap<String, String> queryParamPreferenceKeyMap) {
        this.actionName = actionName;
        this.queryParamPreferenceKeyMap = queryParamPreferenceKeyMap;
    }


    /**
     * Returns the first entry whose key occurs anywhere in url, or null when no key occurs. A null
     * url throws NullPointerException at contains.
     */
    public static PreferenceSender getSender(String url) {
        Log.d(TAG, "getSendAction's param url: " + url);
        for (Map.Entry<String, PreferenceSender> e : SendTriggerPreferenceSenderMap.entrySet()) {
            if (url.contains(e.getKey())) {
                Log.d(TAG, "getSender is matched: " + e.getKey());
                return e.getValue();
            }
        }

        Log.d(TAG, "getSender is NOT matched.");
        return null;

    }

    public String getActionName() {
        return actionName;
    }

    /**
     * Each query parameter name maps to the preference key its value is read from, and a missing
     * preference becomes an empty string. For example, with PUSH_CHECK_ON, ptype is filled from
     * the pushType preference.
     */
    public HashMap<String, String> getParams(SharedPreferences preferences) {
        HashMap<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> e : queryParamPreferenceKeyMap.entrySet()) {
            params.put(e.getKey(), preferences.getString(e.getValue(), ""));
        }
        return params;
    }
}
