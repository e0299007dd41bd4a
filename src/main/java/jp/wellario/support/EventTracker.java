/*
 * Reports purchases and named events to the PartyTrack SDK. It also keeps the Google Play campaign
 * referrer in the default SharedPreferences for later reading.
 */
package jp.wellario.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import it.partytrack.sdk.Track;

import jp.wellario.iab.Payment;

public class EventTracker {
    public static void sendPartyTrackPayment(Payment.SKU sku) {
        if (sku != null) {
            // The SKU name and price are sent as one item in JPY; a null SKU sends nothing.
            Track.payment(sku.toString(), sku.getPrice(), "JPY", 1);
        }
    }

    // https://host.example?x=1&partyTrackId=PARTY_TRACK_ID
    private static final String PARTYTRACK_EVENT_KEY = "partyTrackId";

    public static void sendPartyTrackEvent(String message) { // PartyTrack event generator
        // A cheap substring check runs before parsing. A message ending in
        // "?x=1&partyTrackId=open" yields event "open", while a missing or empty parameter sends
        // nothing.
        if (!message.contains(PARTYTRACK_EVENT_KEY)) return;

        Uri uri = Uri.parse(message);
        String eventName = uri.getQueryParameter(PARTYTRACK_EVENT_KEY);
        if (TextUtils.isEmpty(eventName)) return;
        Log.d("PARTYTRACK", "event: " + eventName);

        Track.event(eventName);
    }

    private static final String INSTALL_REFERRER_KEY = "installReferrer";

    public static void saveInstallationReferrer(Context context, Intent intent) {
        if (context == null || intent == null) return;

        Uri data = intent.getData();
        if (data == null) return;

        // Only the "cid" query parameter of the intent's data URI is kept, and apply() below
        // writes it asynchronously.
        String googlePlayReferrer = data.getQueryParameter("cid");
        if (TextUtils.isEmpty(googlePlayReferrer)) { return; }

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(INSTALL_REFERRER_KEY, googlePlayReferrer).apply();

        Log.d("DGEG", "install referer: " + googlePlayReferrer);
    }

    public static String loadInstallationReferrer(Context context) {
        // Returns "" when no referrer has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(INSTALL_REFERRER_KEY, "");
    }
}
