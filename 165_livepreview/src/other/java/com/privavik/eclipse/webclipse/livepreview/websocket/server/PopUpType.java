/*
 * The two kinds of license pop-up the browser can be asked to show.
 */
package com.privavik.eclipse.webclipse.livepreview.websocket.server;

public enum PopUpType
{
    LicenseExpired, PointsLimitExcedded,
}
