/*
 * Links a backend connection to the shared port-forwarding state in the ClProcessService
 * singleton. init derives a "/fwd" WebSocket address from the connection's URL and hands both to
 * that singleton, sharedPortsChanged asks it to refresh its port list, and dispose resets it.
 */
package com.privavik.eclipse.codetogether.idetoide.ports;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPortForwardingEventsClient;

import java.net.URI;

import org.eclipse.core.runtime.URIUtil;

public class ClPortForwardingEventsClient implements IClPortForwardingEventsClient {

    protected IClBackendConnection connection;

    @Override
    public void init(IClBackendConnection connection) {
        this.connection = connection;
        
        try {            
            // build from connection
            URI connectionURI = URIUtil.fromString(connection.getWSURL());
            URI wsURL = new URI(connectionURI.getScheme(), null, 
                    connectionURI.getHost(), connectionURI.getPort(), "/fwd", null, null);            
            
            ClProcessService.getInstance().setConnection(connection, wsURL);
        } catch( Exception e ) {
            // A malformed URL is only logged, and setConnection is not called.
            CodeTogetherCore.log(e);
        }
    }

    @Override
    public void dispose() {
        ClProcessService.getInstance().dispose();
    }

    @Override
    public void sharedPortsChanged() {
        ClProcessService.getInstance().getSharedProcess();
    }
    
}
