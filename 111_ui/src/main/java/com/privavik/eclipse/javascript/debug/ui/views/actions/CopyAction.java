/*
 * Copies the first selected element of the view to the system clipboard, offering richer formats
 * when more is known about it. For a script, its source is looked up through the launch's source
 * locator. A workspace file that exists is copied as text plus resource, and also as a file path
 * when its raw location exists on disk. In every other script case only the name is copied as
 * text. Script groups copy their URL segment, and launches copy their launch configuration name.
 */
package com.privavik.eclipse.javascript.debug.ui.views.actions;

import com.privavik.eclipse.javascript.debug.ui.views.ScriptGroup;
import com.privavik.eclipse.javascript.debug.ui.views.ScriptWrapper;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.sourcelookup.ISourceLookupResult;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.wst.jsdt.debug.core.model.IScript;
import org.eclipse.wst.jsdt.debug.internal.core.model.Script;

/**
 * Class implementing the copy action.
 * 
 */
public class CopyAction extends Action {

	/**
	 * Reassigned on every copy and disposed right after use, so it never holds a live clipboard
	 * between runs.
	 */
	private Clipboard clipboard;
	private ISelectionProvider selectionProvider;

	/**
	 * Creates the clipboard on the default display for each copy, so the action must be
	 * run on the UI thread.
	 */
	public CopyAction(ISelectionProvider selectionProvider) {
		super("Copy");
		this.selectionProvider = selectionProvider;
	}

	public void run() {
		ISelection selection = selectionProvider.getSelection();
		if (selection instanceof IStructuredSelection) {
			if (selection.isEmpty())
				return;

			Object selected = ((IStructuredSelection) selection).getFirstElement();
			if (selected instanceof ScriptWrapper) {
				IScript script = ((ScriptWrapper) selected).getScript();
				// The source locator comes from the launch that owns the script's debug target,
				// reached through the internal Script model type.
				ISourceLookupResult ret = DebugUITools.lookupSource(script, ((Script) script).getDebugTarget().getLaunch().getSourceLocator());
				Object sourceElement = ret.getSourceElement();
				if (sourceElement instanceof IFile) {
					IResource res = (IFile) sourceElement;
					if (res.exists()) {
						// The raw location is the resource's path in the local file system, which
						// is what the FileTransfer format needs.
						File file = res.getRawLocation().makeAbsolute().toFile();
						if (file.exists()) {
							setClipboard(((ScriptWrapper) selected).getName(), res, file.getAbsolutePath());
						} else {
							setClipboard(((ScriptWrapper) selected).getName(), res);
						}
					} else {
						setClipboard(((ScriptWrapper) selected).getName());
					}
				} else {
					setClipboard(((ScriptWrapper) selected).getName());
				}
			} else if (selected instanceof ScriptGroup) {
				setClipboard(((ScriptGroup) selected).getUrlSegment());
			} else if (selected instanceof ILaunch) {
				setClipboard(((ILaunch) selected).getLaunchConfiguration().getName());
			}
		}
	}

	/**
	 * Data and transfers are paired by index: the name as text, the resource for workspace drops,
	 * and a one-element path array, since FileTransfer takes an array of paths.
	 */
	private void setClipboard(String name, IResource resource, String absolutePath) {
		setContents(new Object[] { name, resource, new String[] { absolutePath } }, new Transfer[] { TextTransfer.getInstance(), ResourceTransfer.getInstance(), FileTransfer.getInstance() });
	}

	private void setClipboard(String name, IResource resource) {
		setContents(new Object[] { name, resource }, new Transfer[] { TextTransfer.getInstance(), ResourceTransfer.getInstance() });
	}

	private void setClipboard(String name) {
		setContents(new Object[] { name }, new Transfer[] { TextTransfer.getInstance() });
	}

	/**
	 * Both arrays must be the same length. The finally block disposes the clipboard even if
	 * setContents throws.
	 */
	private void setContents(Object[] data, Transfer[] types) {
		clipboard = new Clipboard(Display.getDefault());
		try {
			clipboard.setContents(data, types);
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * Only the shape of the selection is checked here, so run may still copy nothing when the
	 * first element is none of the handled types.
	 */
	public boolean isEnabled() {
		ISelection selection = selectionProvider.getSelection();
		if (!(selection instanceof IStructuredSelection) || selectionProvider.getSelection().isEmpty())
			return false;
		return true;
	}
}
