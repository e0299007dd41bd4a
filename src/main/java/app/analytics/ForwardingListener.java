/*
 * Handles bus events for an EventForwarder and passes on only the events whose names the owner has
 * recorded.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk.OnEventListener;

final class ForwardingListener implements OnEventListener {
    private final EventForwarder owner;

    public ForwardingListener(EventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(String category, String name, Bundle arguments, long timestampInMillis) {
        // A name missing from seenEvents is dropped. A matching name is encoded by
        // EventNames.encode, stored under the "events" key and sent with code 2.
        if (!owner.seenEvents.contains(name)) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("events", EventNames.encode(name));
        owner.connector.onMessageTriggered(2, bundle);
    }
}
