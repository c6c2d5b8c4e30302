// Stand-in for the JavaScript debugger UI of the JavaScript development tools (org.eclipse.wst.jsdt.debug.ui),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.internal.ui;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Opens scripts: files of the workspace or of the file system, in the editor registered for their name.
 */
public class JavaScriptModelPresentation extends LabelProvider implements IDebugModelPresentation {

	public IEditorInput getEditorInput(Object element) {
		if (element instanceof IFile)
			return new FileEditorInput((IFile) element);
		if (element instanceof IFileStore)
			return new FileStoreEditorInput((IFileStore) element);
		return null;
	}

	public String getEditorId(IEditorInput input, Object element) {
		String name = input.getName();
		IEditorDescriptor d = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(name);
		return d != null ? d.getId() : "org.eclipse.ui.DefaultTextEditor";
	}

	public void setAttribute(String attribute, Object value) {
	}

	public void computeDetail(IValue value, IValueDetailListener listener) {
		String detail;
		try {
			detail = value.getValueString();
		} catch (DebugException e) {
			detail = e.getMessage();
		}
		listener.detailComputed(value, detail);
	}
}
