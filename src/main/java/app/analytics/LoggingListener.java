/*
 * Handles bus events for an EventLogger and repackages the accepted ones for the connector.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk.OnEventListener;

final class LoggingListener implements OnEventListener {
    private final EventLogger owner;

    public LoggingListener(EventLogger owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(String category, String name, Bundle arguments, long timestampInMillis) {
        // It drops events with a null category, a "crash" category, or a name that
        // EventNames.isLoggable refuses. Other events are sent with code 3, carrying the name, the
        // timestamp and the original arguments as a nested bundle.
        if (category == null || category.equals("crash") || !EventNames.isLoggable(name)) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putLong("timestampInMillis", timestampInMillis);
        bundle.putBundle("params", arguments);
        owner.connector.onMessageTriggered(3, bundle);
    }
}
