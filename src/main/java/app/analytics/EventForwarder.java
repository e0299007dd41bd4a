package app.analytics;

import java.util.HashSet;
import java.util.Set;

import eventbus.EventBus;

import messaging.EventConnector;

public final class EventForwarder {
    EventConnector.Listener connector;
    private EventBus bus;
    private ForwardingListener listener;
    /**
     * ForwardingListener forwards only event names contained in this set.
     */
    Set seenEvents;

    public EventForwarder(EventBus bus, EventConnector.Listener connector) {
        this.connector = connector;
        this.bus = bus;
        this.listener = new ForwardingListener(this);
        this.seenEvents = new HashSet();
        // The listener is added once, during construction, after the set it reads is in place.
        this.bus.addListener(this.listener);
    }
}
