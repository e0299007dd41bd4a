/*
 * Forwards measurement events to the connector listener, but only events whose names are in
 * seenEvents. The constructor builds a ForwardingListener that reads this object's connector and
 * seenEvents, so both are set before that listener is registered on the bus.
 */
package app.analytics;

import java.util.HashSet;
import java.util.Set;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.AnalyticsConnector;

public final class EventForwarder {
    AnalyticsConnector.AnalyticsConnectorListener connector;
    private AppMeasurementSdk bus;
    private ForwardingListener listener;
    Set seenEvents;

    public EventForwarder(AppMeasurementSdk bus, AnalyticsConnector.AnalyticsConnectorListener connector) {
        this.connector = connector;
        this.bus = bus;
        this.listener = new ForwardingListener(this);
        this.seenEvents = new HashSet();
        // The listener is added once, during construction, after the set it reads is in place.
        this.bus.registerOnMeasurementEventListener(this.listener);
    }
}
