/*
 * Maps each event type string to its model class; the strings equal the type fields of the four
 * event classes. getEventType scans the constants in order and returns null for an unknown or null
 * string, so callers must handle null.
 */
package com.privavik.eclipse.code.livechat.core.model;

public enum EventType {
	NEW("new", NewMessageEvent.class),
	UPDATE("update", UpdateMessageEvent.class),
	DELETE("delete", DeleteMessageEvent.class),
	CLOSE("close", CloseMessageEvent.class);
	
	private String type;
	private Class<? extends IMessageModel> clazz;
	
	private EventType(String type, Class<? extends IMessageModel> clazz) {
		this.type = type;
		this.clazz = clazz;
	}
	
	public String getType() {
		return type;
	}
	
	public Class<? extends IMessageModel> getEventClass() {
		return clazz;
	}
	
	public static EventType getEventType(String type) {
		for(EventType next : EventType.values()) {
			if (next.getType().equals(type))
				return next;
		}
		return null;
	}
}
