/*
 * Receives run events: configs arrive as whole RunConfig objects when added or changed but only as
 * an ID when removed. Instances are reported started, bound to a console and ended, each by
 * instance ID.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.RunConfig;
import com.privavik.eclipse.codetogether.idetoide.comms.IClDirectIncomingAPI;

public interface IClRunEventClient extends IClDirectIncomingAPI {
    
    void configAdded(RunConfig config);

    void configChanged(RunConfig config);

    void configRemoved(String id);
    
    void started(String configId, String instanceId);

    void ended(String instanceId);
    
    void bindConsole(String instanceId, String consoleId);
}
