/*
 * Extends the JSDI breakpoint request with a condition string and an int hit count.
 */
package com.privavik.eclipse.javascript.debug.core.jsdi.request;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.BreakpointRequest;

public interface IJSBreakpointRequest extends BreakpointRequest {

	public String getCondition();
	
	public int getHitCount();

}
