/*
 * Kinds of preview change; HIGHLIGHT is sent only when selection changes.
 */
package com.privavik.eclipse.code.livepreview.events;

public enum LPEventType {
	HIGHLIGHT, DELETE, VALUE_CHANGED, PAGE_RELOAD, ADD, PROPERTY_CHANGED, ATTR_ADDED, ATTR_REMOVED, ATTR_CHANGED,
	TEXT_CHANGED, MOVE;
}
