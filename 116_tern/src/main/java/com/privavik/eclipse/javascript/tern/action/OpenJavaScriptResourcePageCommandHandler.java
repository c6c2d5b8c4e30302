/*
 * Command handler that opens the JavaScript build-path property page for the project behind the
 * first element of the active page's selection. When the selection is not structured, or its first
 * element does not adapt to a project, it does nothing. Like other handlers it returns null.
 */
package com.privavik.eclipse.javascript.tern.action;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.wst.jsdt.internal.ui.JavaScriptPlugin;

/**
 * Handler for opening JavaScript resource page.
 */
public class OpenJavaScriptResourcePageCommandHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {

		ISelection activeSelection = PlatformUIUtil.getActivePage().getSelection();
		IProject project = null;
		// Only structured selections are considered; other kinds, such as a text selection, leave
		// project null.
		if (activeSelection instanceof StructuredSelection) {
			// Only the first element counts, so in a multi-selection the other elements are
			// ignored.
			if (((StructuredSelection) activeSelection).getFirstElement() instanceof IAdaptable) {
				IAdaptable adaptable = ((IAdaptable) ((StructuredSelection) activeSelection).getFirstElement());
				project = adaptable.getAdapter(IProject.class);
			}
		}
		if (project != null) {
			
			// The string selects the JSDT build paths page, and the two nulls pass no page filter
			// and no data to the dialog.
			PreferenceDialog createPropertyDialogOn = PreferencesUtil.createPropertyDialogOn(JavaScriptPlugin.getActiveWorkbenchShell(), project,
					"org.eclipse.wst.jsdt.ui.propertyPages.BuildPathsPropertyPage", null, null);
			createPropertyDialogOn.open();
		}
		return null;
	}

}
