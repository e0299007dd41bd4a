/*
 * Sends tracking events through the Track SDK and keeps an install referrer in the default
 * SharedPreferences. Payment calls sendPartyTrackPayment after the server accepts a purchase, and
 * the referrer read from a launch intent's "cid" parameter is saved and later loaded under the
 * same key.
 */
package jp.pelravio.dragonegg2.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import it.partytrack.sdk.Track;

import jp.pelravio.dragonegg2.iab.Payment;

/**
 * イベント送信を行うユーティリティクラスです。
 */
public class EventTracker {

    private static final String PARTYTRACK_EVENT_KEY = "partyTrackId";

    private static final String INSTALL_REFERRER_KEY = "installReferrer";

    /**
     * Party Trackに決済イベント情報を送信します。
     * @param sku SKU
     */
    public static void sendPartyTrackPayment(Payment.SKU sku) {
        if (sku != null) {
            // Reports the store id, the price in JPY and a quantity of 1. For example GEM120 gives
            // "dgeg2product01" and 120.
            Track.payment(sku.toString(), sku.getPrice(), "JPY", 1);
        }
    }

    /**
     * Party Trackにディープリンクのイベント情報を送信します。
     * 引数がイベント送信に必要な状態を満たしていない場合はイベント送信されません。
     * @param url URL文字列
     */
    public static void sendPartyTrackEvent(String url) {
        final String tag = PARTYTRACK_EVENT_KEY;
        // A substring test that skips parsing for URLs that cannot carry the parameter.
        if (!url.contains(tag)) {
            return; //no event
        }

        final Uri uri = Uri.parse(url);
        final String event = uri.getQueryParameter(tag);
        // A URL such as "...?partyTrackId=" gives an empty value and sends nothing.
        if (TextUtils.isEmpty(event)) {
            return; //no event
        }

        Log.d("PARTYTRACK", "event: " + event);

        Track.event(event);
    }

    public static void saveInstallationReferrer(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();

        if (data == null) {
            return;
        }
        // Each guard above returns silently, so a missing context, intent, data or "cid" leaves
        // any earlier saved value unchanged.
        String referrer = data.getQueryParameter("cid");
        if (TextUtils.isEmpty(referrer)) {
            return;
        }

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes asynchronously. A load right after this still sees the new value through
        // the same preferences object.
        sharedPreferences.edit().putString(INSTALL_REFERRER_KEY, referrer).apply();

        Log.d("DGEG", "install referer: " + referrer);
    }

    public static String loadInstallationReferrer(Context context) {
        SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to an empty string when nothing was saved.
        return sharedPreferences.getString(INSTALL_REFERRER_KEY, "");
    }

}
