/*
 * Relays measurement events to the connector listener through a LoggingListener, which does its
 * own filtering. The connector is stored before registration so the listener can reach it as soon
 * as events arrive.
 */
package app.analytics;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.AnalyticsConnector;

public final class EventLogger {
    AnalyticsConnector.AnalyticsConnectorListener connector;
    private AppMeasurementSdk bus;
    private LoggingListener listener;

    public EventLogger(AppMeasurementSdk bus, AnalyticsConnector.AnalyticsConnectorListener connector) {
        this.connector = connector;
        this.bus = bus;
        this.listener = new LoggingListener(this);
        this.bus.registerOnMeasurementEventListener(this.listener);
    }
}
