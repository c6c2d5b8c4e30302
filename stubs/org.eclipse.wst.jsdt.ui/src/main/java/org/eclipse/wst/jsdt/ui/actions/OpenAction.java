// Stand-in for the JavaScript development tools' open declaration action (org.eclipse.wst.jsdt.ui), which no
// registry serves. Resolving script declarations is an engine that is not rebuilt: a plain action
// made from a site or an editor, as the parts make it.
package org.eclipse.wst.jsdt.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.wst.jsdt.internal.ui.javaeditor.JavaEditor;

public class OpenAction extends Action {

	public OpenAction(IWorkbenchSite site) {
	}

	public OpenAction(JavaEditor editor) {
	}

	/** Told of the selection of the site's provider; the plain action stays as it is. */
	public void selectionChanged(org.eclipse.jface.viewers.IStructuredSelection selection) {
	}

	/** Opens the selected element; the plain action resolves none. */
	public void run(org.eclipse.jface.viewers.IStructuredSelection selection) {
	}
}
