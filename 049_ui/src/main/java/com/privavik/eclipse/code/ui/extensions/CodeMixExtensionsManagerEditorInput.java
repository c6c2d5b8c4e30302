package com.privavik.eclipse.code.ui.extensions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * The one input of the extensions manager editor. It is saved with the workbench, so an open
 * extensions manager comes back at the next start (CodeMixExtensionsManagerEditorInputFactory).
 */
public class CodeMixExtensionsManagerEditorInput implements IEditorInput, IPersistableElement {

	public static final CodeMixExtensionsManagerEditorInput INSTANCE = new CodeMixExtensionsManagerEditorInput();

	private CodeMixExtensionsManagerEditorInput() {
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
		return "Extensions";
	}

	@Override
	public IPersistableElement getPersistable() {
		return this;
	}

	@Override
	public String getToolTipText() {
		return "Extensions manager";
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public String getFactoryId() {
		return CodeMixExtensionsManagerEditorInputFactory.FACTORY_ID;
	}

	@Override
	public void saveState(IMemento memento) {
		CodeMixExtensionsManagerEditorInputFactory.save(memento);
	}
}
