package com.privavik.eclipse.imageeditor.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of a new image that has no file yet: its size and how it is filled. It is saved through Save As.
 */
public class TempImageEditorInput implements IEditorInput {

	private final String name;
	private final int initialWidth;
	private final int initialHeight;
	private final String fillType;

	public TempImageEditorInput(String name, int initialWidth, int initialHeight, String fillType) {
		this.name = name;
		this.initialWidth = initialWidth;
		this.initialHeight = initialHeight;
		this.fillType = fillType;
	}

	public int getInitialWidth() {
		return initialWidth;
	}

	public int getInitialHeight() {
		return initialHeight;
	}

	public String getFillType() {
		return fillType;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public String getName() {
		return name;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return name;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
