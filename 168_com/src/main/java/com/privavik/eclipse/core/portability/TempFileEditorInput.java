package com.privavik.eclipse.core.portability;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * The input of an editor on a scratch file outside the workspace (in the plug-in's state
 * folder): the editor tab shows the given name, not the file's generated one.
 */
public class TempFileEditorInput extends FileStoreEditorInput {

	private final String name;

	public TempFileEditorInput(IFileStore fileStore, String name) {
		super(fileStore);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getToolTipText() {
		return name;
	}
}
