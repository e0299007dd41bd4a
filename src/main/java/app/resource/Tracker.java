/*
 * Sends attribution and purchase events to Adjust and Firebase Analytics. Referral URLs supply an
 * Adjust event token and a Firebase event name from their query string. Purchases send up to three
 * Adjust events keyed by fixed token strings, plus Firebase revenue events named after the price.
 * Empty tokens and event names are skipped, and only a price above zero attaches revenue.
 */
package app.resource;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import billing.Product;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class Tracker {

	/**
	 * The literal is non-empty, so this returns true.
	 */
	public static boolean hasAdjustToken() {
		return !TextUtils.isEmpty("YOUR_ADJUST_APP_TOKEN");
	}

	public static boolean isTrackingEnabled() {
		return true;
	}

	public static boolean isLoggingEnabled() {
		return false;
	}

	private static String extractAdjustId(final String url) {
		final Uri uri = Uri.parse(url);
		// This matches "adjustId" anywhere in the URL, not only as a parameter name. The parameter
		// value may then be null, which trackAdjustEvent skips.
		if (url.contains("adjustId")) {
			return uri.getQueryParameter("adjustId");
		} else {
			final String partyTrackId = extractPartyTrackId(url);
			// Without adjustId, a partyTrackId of exactly six characters serves as the token; for
			// example, "partyTrackId=abc123" gives "abc123", and any other length gives null.
			if (partyTrackId.length() == 6) {
				return partyTrackId;
			} else {
				return null;
			}
		}
	}

	private static String resolveString(final String key, final Context context) {
		return new ResourceStrings(context).getString(key);
	}

	private static String extractPartyTrackId(final String url) {
		final Uri uri = Uri.parse(url);
		final String partyTrackId = uri.getQueryParameter("partyTrackId");

		return partyTrackId != null ? partyTrackId : "";
	}

	public static String getInstallReferrer(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("installReferrer", "");
	}

	private static void trackAdjustEvent(final String eventToken, 
			final int price, final String userId, final Context context) {
		if (hasAdjustToken() && !TextUtils.isEmpty(eventToken)) {
			Log.d("sendMatchedEvent", "token: " + eventToken);
			final AdjustEvent adjustEvent = new AdjustEvent(eventToken);
			if (price > 0) {
				// The currency comes from the "currency" string resource, or from the key itself
				// if that resource is missing.
				adjustEvent.setRevenue(price, resolveString("currency", context));
			}
			adjustEvent.addCallbackParameter("user_id", userId);
			Adjust.trackEvent(adjustEvent);
		}
	}

	private static void trackFirebaseEvent(final Context context, 
			final String event) {
		if (TextUtils.isEmpty(event)) {
			return;
		}
		Log.d("sendMatchedEvent", "event: " + event);
		final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent(event, null);
	}

	private static void trackRevenue(final Context context, final int price) {
		if (price <= 0) {
			return;
		}

		// For example, a price of 480 logs "earn_virtual_currency" and "p480", each with value
		// 480.
		final String event = "p" + price;
		Log.d("sendMatchedEvent", "event: " + event);
		final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		final Bundle bundle = new Bundle();
		bundle.putLong("value", price);
		firebaseAnalytics.logEvent("earn_virtual_currency", bundle);
		firebaseAnalytics.logEvent(event, bundle);
	}

	public static void trackReferral(final Context context, 
			final String url, final String userId) {
		String partyTrackId = extractPartyTrackId(url);
		if (isLoggingEnabled() && !TextUtils.isEmpty(partyTrackId)) {
			Log.d("sendMatchedEvent", "event: " + partyTrackId);
		}
		trackAdjustEvent(extractAdjustId(url), 0, userId, context);
		trackFirebaseEvent(context, partyTrackId);
	}

	public static void trackPurchase(final Context context, final Product product, 
			final String userId) {
		if (product != null) {
			trackAdjustEvent("ADJUST_PURCHASE_EVENT_TOKEN", product.getPrice(), userId, context);
			trackAdjustEvent("ADJUST_PURCHASE_COUNT_EVENT_TOKEN", 0, userId, context);
			// Prices of 730 or more also send this event; for example, 730 does and 729 does not.
			if (product.getPrice() >= 730) {
				trackAdjustEvent("ADJUST_LARGE_PURCHASE_EVENT_TOKEN", 0, userId, context);
			}
			trackRevenue(context, product.getPrice());
		}
	}
}
