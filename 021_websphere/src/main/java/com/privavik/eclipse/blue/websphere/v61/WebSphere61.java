/*
 * The 6.1 server type answers a fixed connection type and passes every other attribute lookup to
 * the base server.
 */
package com.privavik.eclipse.blue.websphere.v61;

import com.privavik.eclipse.blue.websphere.WebSphereServer;

/**
 * Defines the resources associated with a server.  
 */
public class WebSphere61 extends WebSphereServer {

    public String getServerAttribute(String attr) {
        // attr must not be null, because equals is called on it.
        if (attr.equals("conn-type"))
            return "SOAP";
        return super.getServerAttribute(attr);
    }
}
