/*
 * Stand-in for the com.ypy.eventbus EventBus library: the bus that the app's screens post PurchaseEvent on.
 * It hands every call on to de.greenrobot.event.EventBus 2.4.0, which finds subscribers by the same
 * onEvent / onEventMainThread / onEventBackgroundThread / onEventAsync method names.
 */
package com.ypy.eventbus;

public class EventBus {

    private static volatile EventBus defaultInstance;

    private final de.greenrobot.event.EventBus bus = new de.greenrobot.event.EventBus();

    /** The one bus that the whole app shares. */
    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /** Subscribes the subscriber's onEvent* methods. */
    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    /** Delivers the event to every onEvent* method that takes its type, each on the thread its name says. */
    public void post(Object event) {
        bus.post(event);
    }
}
