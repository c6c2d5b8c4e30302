package com.privavik.eclipse.code.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;

import com.privavik.eclipse.code.ui.CodeUI;

/**
 * Hands each file that a code editor opens to the listeners contributed through the extension
 * point com.privavik.eclipse.code.ui.fileOpenListeners (element "listener", attribute "class").
 */
public class FileOpenService {

	static final String EXTENSION_POINT = "com.privavik.eclipse.code.ui.fileOpenListeners"; //$NON-NLS-1$

	private static FileOpenService instance;

	private List<IFileOpenListener> listeners;

	public static synchronized FileOpenService getInstance() {
		if (instance == null) {
			instance = new FileOpenService();
		}
		return instance;
	}

	synchronized List<IFileOpenListener> getListeners() {
		if (listeners == null) {
			listeners = new ArrayList<>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				try {
					listeners.add((IFileOpenListener) element.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException | ClassCastException e) {
					CodeUI.getDefault().log(e);
				}
			}
		}
		return listeners;
	}

	public void fileOpened(IFile file) {
		for (IFileOpenListener listener : getListeners()) {
			SafeRunner.run(new SafeRunnable() {
				@Override
				public void run() throws Exception {
					listener.fileOpened(file);
				}
			});
		}
	}
}
