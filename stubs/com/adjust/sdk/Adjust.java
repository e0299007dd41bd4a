// Stand-in for the Adjust SDK (not served here): logs each event under the tag "Adjust".
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.token + event.revenue);
    }
}
