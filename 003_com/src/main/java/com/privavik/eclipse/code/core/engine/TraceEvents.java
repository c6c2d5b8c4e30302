package com.privavik.eclipse.code.core.engine;

/**
 * An interface to get {@linkplain TraceEvent} for displaying in Chrome or other similar tool
 */
public interface TraceEvents {

	/**
	 * Called once per event to record. GoogleChromeTraceEvents keeps events in arrival order.
	 */
	void event(TraceEvent e);	
}
