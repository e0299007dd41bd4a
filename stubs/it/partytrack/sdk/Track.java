// Stand-in for the PartyTrack SDK (not served here): logs each event under the tag "PartyTrack".
package it.partytrack.sdk;

import android.util.Log;

public final class Track {
    public static void event(String eventId) {
        Log.i("PartyTrack", "event " + eventId);
    }

    public static void payment(String itemName, int price, String currency, int count) {
        Log.i("PartyTrack", "payment " + itemName + " " + price + " " + currency + " x" + count);
    }
}
