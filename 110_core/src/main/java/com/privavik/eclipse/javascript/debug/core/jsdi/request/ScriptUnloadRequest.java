package com.privavik.eclipse.javascript.debug.core.jsdi.request;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

/**
 * {@link EventRequest} that registers interest in script unload events. To
 * create a request, see
 * {@link IEventRequestManager#createScriptUnloadRequest()}.
 */
public interface ScriptUnloadRequest extends EventRequest {

}
