// Stand-in for WTP's Java EE plug-in (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.jee;

/** Names the plug-in that reports the annotation model providers' errors. */
public final class JEEPlugin {
	public static final String PLUGIN_ID = "org.eclipse.jst.jee";

	private static final JEEPlugin DEFAULT = new JEEPlugin();

	private JEEPlugin() {
	}

	public static JEEPlugin getDefault() {
		return DEFAULT;
	}

	public String getPluginID() {
		return PLUGIN_ID;
	}
}
