package com.privavik.eclipse.code.ui.editor;

import org.eclipse.core.resources.IFile;

/** Told when a code editor has opened a file and the engine has loaded it. */
public interface IFileOpenListener {
	void fileOpened(IFile file);
}
