package com.privavik.eclipse.webclipse.dashboard.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * The one input of the dashboard editor; saved with the workbench so that the factory
 * (WebclipseDashboardEditorInputFactory) restores an open dashboard on the next start.
 */
public class WebclipseDashboardEditorInput implements IEditorInput, IPersistableElement {

	public static final WebclipseDashboardEditorInput INSTANCE = new WebclipseDashboardEditorInput();

	private WebclipseDashboardEditorInput() {
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	@Override
	public String getName() {
		return "Dashboard";
	}

	@Override
	public IPersistableElement getPersistable() {
		return this;
	}

	@Override
	public String getToolTipText() {
		return "Dashboard";
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public String getFactoryId() {
		return WebclipseDashboardEditorInputFactory.FACTORY_ID;
	}

	@Override
	public void saveState(IMemento memento) {
		WebclipseDashboardEditorInputFactory.save(memento);
	}
}
