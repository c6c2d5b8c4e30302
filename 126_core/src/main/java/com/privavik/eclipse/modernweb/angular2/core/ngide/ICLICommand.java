package com.privavik.eclipse.modernweb.angular2.core.ngide;

import com.eclipsesource.json.JsonObject;

/**
 * Handles a single JSON request and describes that request for display in the console.
 */
public interface ICLICommand 
{
    /**
     * Handles the incoming request.
     * @param request
     */
    public void runCommand(JsonObject request);

    /**
     * Creates an appropriate description of the given incoming request to be shown in console.
     * @param request
     */
    public String describeRequest(JsonObject request);
}
