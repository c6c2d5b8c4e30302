package com.privavik.eclipse.code.ui.welcome.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the welcome editor. It stands for no file: the editor draws its page by itself, so
 * the one shared WELCOME input lets the workbench find an open welcome editor instead of opening
 * a second one.
 */
public class CodeMixWelcomeEditorInput implements IEditorInput {

	public static final CodeMixWelcomeEditorInput WELCOME = new CodeMixWelcomeEditorInput("Welcome");

	private final String name;

	private CodeMixWelcomeEditorInput(String name) {
		this.name = name;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return name;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
