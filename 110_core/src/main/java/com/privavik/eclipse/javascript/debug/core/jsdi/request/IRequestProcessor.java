package com.privavik.eclipse.javascript.debug.core.jsdi.request;

/**
 * createBreakpoint returns an opaque object, and removeBreakpoint takes such an ID back.
 */
public interface IRequestProcessor {
	
	/**
	 * Adds a breakpoint
	 */
	public Object createBreakpoint(IJSBreakpointRequest request);
	
	/**
	 * Removes a breakpoint.
	 */
	public void removeBreakpoint(Object breakpointID);

}
