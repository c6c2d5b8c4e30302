/*
 * Restores the dashboard editor input from a memento by returning the shared
 * WebclipseDashboardEditorInput instance whatever the memento holds; save only writes an
 * openDashboard flag.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class WebclipseDashboardEditorInputFactory implements IElementFactory {

	public static final String FACTORY_ID = "com.privavik.eclipse.webclipse.dashboard.elementFactory";

	public IAdaptable createElement(IMemento memento) {
		return WebclipseDashboardEditorInput.INSTANCE;
	}
	
	public static void save(IMemento memento) {
		memento.putString("openDashboard", "true"); //flag that it should be opened
	}
}
