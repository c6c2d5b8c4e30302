// Stand-in for the Tern JSDT integration plug-in (tern.eclipse.ide.jsdt), which no registry serves: its activator, which keeps the provider of Tern contexts for content assist.
package tern.eclipse.ide.jsdt.internal.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

import tern.eclipse.ide.jsdt.internal.ui.contentassist.ITernContextProvider;
import tern.eclipse.ide.jsdt.internal.ui.contentassist.JSDTTernContextProvider;

public class JSDTTernUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "tern.eclipse.ide.jsdt"; //$NON-NLS-1$

	private static ITernContextProvider contextProvider = new JSDTTernContextProvider();

	public static void setContextProvider(ITernContextProvider provider) {
		contextProvider = provider;
	}

	public static ITernContextProvider getContextProvider() {
		return contextProvider;
	}
}
