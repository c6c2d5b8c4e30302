package com.privavik.eclipse.ws.xfire;

/**
 * Supplies the Content Type ID used for XFire-specific content types.
 */
public interface ContentTypeIDForXFire {

    /**
     * Declared in an interface so implementing classes can use it unqualified.
     */
    public static final String ContentTypeID_XFire = "com.privavik.eclipse.ws.xfire.framework.xfiresource";
}
