package com.privavik.eclipse.code.ui.editor;

import org.eclipse.core.resources.IFile;

/**
 * Told when a code editor is closed and its unsaved changes are dropped.
 */
public interface ICloseWithoutSaveListener {

	void closedWithoutSave(IFile file);
}
