/*
 * Detail pane that builds its composite for a DetailManager and refreshes its contents.
 */
package com.privavik.eclipse.sqlexplorer.views;

import org.eclipse.swt.widgets.Composite;

public interface IDetailProvider {
	public Composite getComposite(DetailManager manager);

	public void refreshDetails();
}
