/*
 * Marker event type; adds no members to the JSDI Event contract.
 */
package com.privavik.eclipse.javascript.debug.core.jsdi.event;

public interface StateResetEvent extends org.eclipse.wst.jsdt.debug.core.jsdi.event.Event {

}
