/*
 * Lists run configurations asynchronously; start takes a config ID and stop takes an instance ID,
 * the pair that IClRunEventClient.started receives.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.RunConfig;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClRunService extends IClOutboundAPI {
    
    CompletableFuture<RunConfig[]> getRunConfigs();
    
    void start(String configId);
    
    void stop(String instanceId);
    

}
