/*
 * Preference keys for the two Live Preview web socket ports.
 */
package com.privavik.eclipse.webclipse.livepreview.preferences;

public class PreferenceConstants
{
    public static final String P_WS_PORT = "wsPort";

    public static final String P_WSS_PORT = "wssPort";
}
