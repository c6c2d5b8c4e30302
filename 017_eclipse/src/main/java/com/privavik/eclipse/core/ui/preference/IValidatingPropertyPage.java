/*
 * A workbench property page that can be told to run its validation again.
 */
package com.privavik.eclipse.core.ui.preference;

import org.eclipse.ui.IWorkbenchPropertyPage;

public interface IValidatingPropertyPage extends IWorkbenchPropertyPage {
	public void revalidate();
}
