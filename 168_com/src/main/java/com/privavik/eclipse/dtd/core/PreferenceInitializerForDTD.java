/*
 * Sets default-scope preference values for two bundles: indentation defaults under this plug-in's
 * bundle, and input and output codeset defaults under the WST DTD core bundle.
 */
package com.privavik.eclipse.dtd.core;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.wst.dtd.core.internal.DTDCorePlugin;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializerForDTD extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// Relies on the DTDCore instance already existing, since getDefault returns the static
		// field that its constructor sets.
		IEclipsePreferences node = new DefaultScope().getNode(DTDCore.getDefault().getBundle().getSymbolicName());
		
		node.put(DTDCorePreferenceNames.INDENTATION_CHAR, DTDCorePreferenceNames.TAB);
		// With the tab character set above, a size of 1 means one tab per indentation level.
		node.putInt(DTDCorePreferenceNames.INDENTATION_SIZE, 1);
		
		node = new DefaultScope().getNode(DTDCorePlugin.getInstance().getBundle().getSymbolicName());
		node.put("inputCodeset", ""); //$NON-NLS-1$ //$NON-NLS-2$
		node.put("outputCodeset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
