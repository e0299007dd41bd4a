/*
 * Static helpers that forward purchase and URL-driven events to Adjust and Firebase Analytics, and
 * that keep the install referrer in the default SharedPreferences. sendPaymentEvent fans one
 * purchase out to several Adjust events and a Firebase revenue log. sendMatchedEvent takes the
 * event ids from the query parameters of a URL. Each Adjust send goes through sendAdjustEvent,
 * which checks canUseAdjust. Apart from the stored referrer, no state is kept between calls.
 */
package jp.pelleria.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import jp.pelleria.billingrepo.BillingItem;

public class EventTracker {
    private static final String PARTYTRACK_EVENT_KEY = "partyTrackId";
    private static final String ADJUST_EVENT_KEY = "adjustId";
    private static final String INSTALL_REFERRER_KEY = "installReferrer";

    /**
     * A null item sends nothing. Only the first Adjust event carries revenue. For example, price
     * 730 produces three Adjust events plus the Firebase logs "earn_virtual_currency" and "p730",
     * while price 500 produces two Adjust events. Price 0 still sends the first two Adjust events,
     * without revenue, but nothing to Firebase.
     */
    public static void sendPaymentEvent(Context context, BillingItem billingItem, String userId) {
        if (billingItem == null) return;

        sendAdjustEvent("eh4ph2", billingItem.getPrice(), userId, context);
        sendAdjustEvent("mbs1bp", 0, userId, context);

        if (billingItem.getPrice() >= 730) {
            sendAdjustEvent("ii20nh", 0, userId, context);
        }

        sendFirebasePaymentEvent(context, billingItem.getPrice());
    }

    /**
     * A null or empty token makes this return silently, so callers may pass the null that
     * getAdjustEventToken returns. Revenue is added only for a positive price, and user_id is
     * attached even when it is null.
     */
    private static void sendAdjustEvent(String token, int price, String userId, Context context) {
        if (!canUseAdjust() || TextUtils.isEmpty(token)) return;
        Log.d("sendMatchedEvent", "token: " + token);

        AdjustEvent adjustEvent = new AdjustEvent(token);

        if (price > 0) {
            adjustEvent.setRevenue(price, getMessage("currency", context));
        }

        adjustEvent.addCallbackParameter("user_id", userId);

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * No canUseFirebase check here; an empty event, as produced by getPartyTrackEventId on a
     * missing parameter, is skipped.
     */
    private static void sendFirebaseEvent(Context context, String event) {
        if (TextUtils.isEmpty(event)) return;
        Log.d("sendMatchedEvent", "event: " + event);

        FirebaseAnalytics
                .getInstance(context)
                .logEvent(event, null);
    }

    /**
     * Both logs share the same bundle, so the generic event and the price-named event (price 120
     * gives "p120") carry equal values.
     */
    private static void sendFirebasePaymentEvent(Context context, int price) {
        if (price <= 0) return;

        String event = "p" + price;
        Log.d("sendMatchedEvent", "event: " + event);

        Bundle params = new Bundle();
        params.putLong("value", price);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("earn_virtual_currency", params);
        firebaseAnalytics.logEvent(event, params);
    }

    /**
     * The Adjust token and the Firebase event name both come from the URL, so a URL with neither
     * parameter sends nothing.
     */
    public static void sendMatchedEvent(Context context, String baseUrl, String userId) {
        String event = getPartyTrackEventId(baseUrl);

        if (canUsePartyTrack() && !TextUtils.isEmpty(event)) {
            Log.d("sendMatchedEvent", "event: " + event);
        }

        sendAdjustEvent(getAdjustEventToken(baseUrl), 0, userId, context);
        sendFirebaseEvent(context, event);
    }

    private static String getPartyTrackEventId(String url) {
        Uri uri = Uri.parse(url);
        String event = uri.getQueryParameter(PARTYTRACK_EVENT_KEY);

        // Null becomes "" so callers can test with isEmpty or length without a null check.
        return event != null ? event : "" ;
    }


    private static String getAdjustEventToken(String url) {
        Uri uri = Uri.parse(url);
        String token;

        // contains matches the key anywhere in the URL string, so this branch can be taken while
        // getQueryParameter still returns null.
        if (url.contains(ADJUST_EVENT_KEY)) {
            token = uri.getQueryParameter(ADJUST_EVENT_KEY);
        } else {
            // Fallback reuses the partyTrackId value only when it is exactly six characters:
            // "?partyTrackId=abc123" yields "abc123", and a five-character value yields null.
            String partyTrackEventId = getPartyTrackEventId(url);
            if (partyTrackEventId.length() != 6) return null;
            token = partyTrackEventId;
        }

        return token;
    }

    private static String getMessage(String key, Context context) {
        MessageManager messageManager = new MessageManager(context);
        return messageManager.get(key);
    }

    /**
     * Null context, null intent, missing data or an empty "cid" leave any previously saved
     * referrer untouched. apply writes asynchronously.
     */
    public static void saveInstallationReferrer(Context context, Intent intent) {
        if (context == null || intent == null) return;

        Uri uri = intent.getData();
        if (uri == null) return;

        String installReferrer = uri.getQueryParameter("cid");
        if (TextUtils.isEmpty(installReferrer)) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(INSTALL_REFERRER_KEY, installReferrer).apply();
        Log.d("DGEG", "install referer: " + installReferrer);
    }

    public static String loadInstallationReferrer(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when no referrer has been saved.
        String referrer = prefs.getString(INSTALL_REFERRER_KEY, "");
        return referrer;
    }

    public static boolean canUseAdjust() {
        return !TextUtils.isEmpty("YOUR_ADJUST_APP_TOKEN");
    }

    public static boolean canUseFirebase() {
        return true;
    }

    public static boolean canUsePartyTrack() {
        return false;
    }

}
