/*
 * Writes one line per bundle known to the plugin, giving its symbolic name, version and lifecycle
 * state as a word, into plugins.txt through the superclass.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.livechat.ui.LiveChatUIPlugin;

import java.io.PrintWriter;

import org.osgi.framework.Bundle;

public class RequestPluginsCommand extends AbstractCollectInformationCommand {

	public RequestPluginsCommand() {
		super("Upload Plugins", "Running plugins requested", "plugins.txt");
	}

	@Override
	protected void writeContents(PrintWriter out) throws Exception {
		out.println("Plugins in Runtime");
		out.println();
		for (Bundle next : LiveChatUIPlugin.getDefault().getBundles()) {
			out.print(next.getSymbolicName());
			out.print(' ');
			out.print(next.getVersion().toString());
			// Each case ends the line with println, since the name and version were printed
			// without a line end.
			switch (next.getState()) {
			case Bundle.UNINSTALLED:
				out.println(" Uninstalled");
				break;
			case Bundle.INSTALLED:
				out.println(" Installed");
				break;
			case Bundle.RESOLVED:
				out.println(" Resolved");
				break;
			case Bundle.STARTING:
				out.println(" Starting");
				break;
			case Bundle.STOPPING:
				out.println(" Stopping");
				break;
			case Bundle.ACTIVE:
				out.println(" Active");
				break;
			}
		}
	}

}
