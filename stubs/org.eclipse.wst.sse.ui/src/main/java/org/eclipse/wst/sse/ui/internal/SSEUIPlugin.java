// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the structured editors' plug-in, here its preferences.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class SSEUIPlugin {

	private static final SSEUIPlugin INSTANCE = new SSEUIPlugin();

	private IPreferenceStore preferenceStore;

	public static SSEUIPlugin getInstance() {
		return INSTANCE;
	}

	/** The structured editors' preferences (instance scope of org.eclipse.wst.sse.ui). */
	public synchronized IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null)
			preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.eclipse.wst.sse.ui"); //$NON-NLS-1$
		return preferenceStore;
	}
}
