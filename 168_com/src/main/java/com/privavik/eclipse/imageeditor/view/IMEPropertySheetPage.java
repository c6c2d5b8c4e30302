package com.privavik.eclipse.imageeditor.view;

import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * The Properties view page of an image editor.
 */
public class IMEPropertySheetPage extends PropertySheetPage {

	private final ImageEditor editor;

	public IMEPropertySheetPage(ImageEditor editor) {
		this.editor = editor;
	}

	public ImageEditor getEditor() {
		return editor;
	}
}
