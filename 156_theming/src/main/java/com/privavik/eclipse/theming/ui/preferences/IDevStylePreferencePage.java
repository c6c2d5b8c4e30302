package com.privavik.eclipse.theming.ui.preferences;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This is a type of preference page which can represent itself as a composite.
 */
public interface IDevStylePreferencePage extends IWorkbenchPreferencePage {
	
	/**
	 * Makes PreferencePage's protected method public so the page can be built into any composite.
	 */
	Control createContents(Composite parent); 
}
