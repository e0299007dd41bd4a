/*
 * Forwards app events to PartyTrack, Adjust and Firebase Analytics. sendPaymentEvent reports a
 * purchase's price to each service; sendMatchedEvent reads event ids from the query parameters of
 * a URI string and fires them. PartyTrack and Adjust calls are gated by
 * constant.canUsePartyTrack() and constant.canUseAdjust(), but Firebase calls are not. An install
 * referrer id is also stored in, and read from, the default SharedPreferences.
 */
package jp.zenvania.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.partytrack.sdk.Track;

import jp.zenvania.iab.Payment;

public class EventTracker {
    private static final String PARTYTRACK_EVENT_KEY = "partyTrackId";
    private static final String ADJUST_EVENT_KEY = "adjustId";
    private static final String INSTALL_REFERRER_KEY = "installReferrer";

    public static void sendPaymentEvent(Context context, Payment.SKU sku) {
        // A null SKU sends nothing. Each purchase sends two Adjust events: OVERALL carries the
        // price as revenue, while UNIQUE is sent with 0 and so carries no revenue.
        if (sku != null) {
            if (constant.canUsePartyTrack()) {
                Track.payment(sku.toString(),sku.getPrice(), getMessage("currency", context),1);
            }
            sendAdjustEvent(Payment.SKU.OVERALL.getToken(), sku.getPrice(), context);
            sendAdjustEvent(Payment.SKU.UNIQUE.getToken(), 0, context);
            sendFirebasePaymentEvent(context, sku.getPrice());
        }
    }

    private static void sendAdjustEvent(String token, int price, Context context) {
        // The event is skipped when Adjust is disabled or the token is null or empty. Revenue is
        // attached only for a positive price, in the currency string from MessageManager's
        // "currency" key.
        if(!constant.canUseAdjust() || TextUtils.isEmpty(token)) { return; }
        Log.d("sendMatchedEvent","token: " + token);
        AdjustEvent adjustEvent = new AdjustEvent(token);
        if(price > 0) {
            adjustEvent.setRevenue(price, getMessage("currency", context));
        }
        Adjust.trackEvent(adjustEvent);
    }

    private static void sendFirebaseEvent(Context context, String event) {
        if(TextUtils.isEmpty(event)) { return; }
        Log.d("sendMatchedEvent","event: " + event);
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }

    private static void sendFirebasePaymentEvent(Context context, int price) {
        // A zero or negative price sends nothing. A price of 480 logs both "earn_virtual_currency"
        // and "p480", each with VALUE 480.
        if(price <= 0) { return; }
        String event = "p" + price;
        Log.d("sendMatchedEvent","event: " + event);
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.VALUE, price);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent("earn_virtual_currency", bundle);
        analytics.logEvent(event, bundle);
    }

    public static void sendMatchedEvent(Context context, String uriString) {
        String partyTrackEventId = getPartyTrackEventId(uriString);
        if(constant.canUsePartyTrack() && !TextUtils.isEmpty(partyTrackEventId)) {
            Log.d("sendMatchedEvent","event: " + partyTrackEventId);
            Track.event(partyTrackEventId);
        }
        sendAdjustEvent(getAdjustEventToken(uriString), 0, context);
        // The Firebase event reuses the PartyTrack id as its name and is sent even when PartyTrack
        // is disabled. An empty id is skipped inside sendFirebaseEvent.
        sendFirebaseEvent(context, partyTrackEventId);
    }

    private static String getPartyTrackEventId(String uriString) {
        Uri uri = Uri.parse(uriString);
        String partyTrackEventId = uri.getQueryParameter(PARTYTRACK_EVENT_KEY);
        if (partyTrackEventId != null) {
            return partyTrackEventId;
        }
        return "";
    }

    private static String getAdjustEventToken(String uriString){
        Uri uri = Uri.parse(uriString);
        String adjustEventToken;
        // This is a substring test on the whole string, so a string that contains adjustId without
        // having such a parameter gets null here, and sendAdjustEvent skips it. Without the
        // substring, "?partyTrackId=abc123" has a 6-character id, so "abc123" becomes the Adjust
        // token, while "abc12" gives null.
        if(uriString.contains(ADJUST_EVENT_KEY)) {
            adjustEventToken = uri.getQueryParameter(ADJUST_EVENT_KEY);
        } else {
            String partyTrackEventId =  getPartyTrackEventId(uriString);
            if(partyTrackEventId.length() == 6) {
                // 6文字のIDはAdjustのトークンとしても使う
                adjustEventToken = partyTrackEventId;
            } else {
                adjustEventToken = null;
            }
        }
        return adjustEventToken;
    }
    private static String getMessage(String key, Context context) {
        return new MessageManager(context).get(key);
    }

    public static void saveInstallationReferrer(Context context, Intent intent) {
        // The referrer is the "cid" query parameter of the intent's data URI. Null inputs or an
        // empty cid leave the stored value untouched, and loadInstallationReferrer returns ""
        // until a value is saved.
        if(context == null || intent == null) { return; }
        final Uri data = intent.getData();
        if (data == null) { return; }
        String cid = data.getQueryParameter("cid");
        if(TextUtils.isEmpty(cid)) { return; }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(INSTALL_REFERRER_KEY, cid).apply();
        Log.d("DGEG","install referer: " + cid);
    }

    public static String loadInstallationReferrer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(INSTALL_REFERRER_KEY, "");
    }

}
