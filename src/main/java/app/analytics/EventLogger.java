package app.analytics;

import eventbus.EventBus;

import messaging.EventConnector;

public final class EventLogger {
    EventConnector.Listener connector;
    private EventBus bus;
    private LoggingListener listener;

    /**
     * Events start reaching LoggingListener as soon as this constructor registers it.
     */
    public EventLogger(EventBus bus, EventConnector.Listener connector) {
        this.connector = connector;
        this.bus = bus;
        this.listener = new LoggingListener(this);
        this.bus.addListener(this.listener);
    }
}
