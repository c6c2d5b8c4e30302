package com.privavik.eclipse.javascript.debug.core.jsdi.request;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

/**
 * {@link EventRequest} that registers interest in state reset events. To
 * create a request, see
 * {@link IEventRequestManager#createStateResetRequest()}.
 *
 */
public interface StateResetRequest extends EventRequest {

}
