/*
 * Asks the backend whether a file, given by URI, can be activated and requests its activation;
 * activateFile reports whether activation was triggered, unavailable or unauthorized.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClAbapService extends IClOutboundAPI{
    CompletableFuture<Boolean> canActivate(String uri);
    
    CompletableFuture<ActivateResult> activateFile(String uri);
    
    public enum ActivateResult {
        ACTIVATE_TRIGGERED,
        NOT_AVAILABLE,
        NOT_AUTHORIZED,
    };

}
