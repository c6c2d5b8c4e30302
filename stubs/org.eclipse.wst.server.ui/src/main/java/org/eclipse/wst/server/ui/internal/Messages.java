// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui.internal;

public class Messages {
	public static String actionNew = "Ne&w";
	public static String actionNewServer = "&Server";
	public static String actionStopToolTip = "Stop the server";
}
