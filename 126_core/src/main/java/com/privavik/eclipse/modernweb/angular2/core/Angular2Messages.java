/*
 * Holds a String.format template whose %s names what failed to load.
 */
package com.privavik.eclipse.modernweb.angular2.core;

public class Angular2Messages {

    public static final String OBTAIN_ERR_MSG = "Failed to obtain %s version list. Please check your network connection."; //$NON-NLS-1$
}
