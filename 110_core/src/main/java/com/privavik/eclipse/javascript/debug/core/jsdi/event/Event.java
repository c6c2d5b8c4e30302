/*
 * Immutable holder that pairs an event's type with its thread, location and an untyped payload;
 * the constructor sets every field once, and the getters return the fields unchanged.
 */
package com.privavik.eclipse.javascript.debug.core.jsdi.event;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;

public class Event {

	private final EventType eventType;
	private final ThreadReference thread;
	private final Location location;
	/**
	 * Untyped payload; callers must cast it, since nothing here checks its type.
	 */
	private final Object data;
	
	public Event(EventType eventType, ThreadReference thread,
			Location location, Object data) {
		this.eventType = eventType;
		this.thread = thread;
		this.location = location;
		this.data = data;
	}

	public EventType getEventType() {
		return eventType;
	}

	public Object getData() {
		return data;
	}

	public Location getLocation() {
		return location;
	}

	public ThreadReference getThread() {
		return thread;
	}
}
