/*
 * Thin wrapper around the library's default bus: it creates one wrapper per process on first use
 * and forwards register, unregister and post unchanged.
 */
package com.pelrira.toomao.eventbus;

/**
 * The app's event bus: hands every call on to greenrobot EventBus 2.4.0, so subscribers keep its
 * conventions (public onEvent / onEventMainThread / onEventBackgroundThread / onEventAsync methods
 * taking the event class).
 */
public class EventBus {

	/**
	 * volatile makes the double-checked creation in getDefault publish a fully built instance to
	 * other threads.
	 */
	private static volatile EventBus defaultInstance;

	/**
	 * Always the library's process-wide default bus, so code that reaches that bus directly shares
	 * the same subscribers.
	 */
	private final de.greenrobot.event.EventBus bus;

	private EventBus(de.greenrobot.event.EventBus bus) {
		this.bus = bus;
	}

	public static EventBus getDefault() {
		if (defaultInstance == null) {
			synchronized (EventBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new EventBus(de.greenrobot.event.EventBus.getDefault());
				}
			}
		}
		return defaultInstance;
	}

	public void register(Object subscriber) {
		bus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}
}
