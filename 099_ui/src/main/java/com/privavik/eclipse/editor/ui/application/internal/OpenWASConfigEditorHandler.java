/*
 * Adds an editor action that opens the deployment descriptor editor's file in a separate
 * multi-page editor, chosen by editor id. init sets enablement once; run finds the enclosing
 * descriptor editor in the part tree and opens or reuses the target editor, logging and reporting
 * any failure.
 */
package com.privavik.eclipse.editor.ui.application.internal;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.editor.ui.EditorCore;
import com.privavik.eclipse.editor.ui.application.ApplicationDeploymentDescrEditor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sapphire.ui.ISapphirePart;
import org.eclipse.sapphire.ui.Presentation;
import org.eclipse.sapphire.ui.SapphireAction;
import org.eclipse.sapphire.ui.SapphireActionHandler;
import org.eclipse.sapphire.ui.def.ActionHandlerDef;
import org.eclipse.sapphire.ui.forms.swt.SwtPresentation;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

public class OpenWASConfigEditorHandler extends SapphireActionHandler {

	@Override
	public void init(SapphireAction action, ActionHandlerDef def) {
		super.init(action, def);
		// Enablement is decided once at setup from PlatformUtil.hasBlue() and is not updated again
		// by this class.
		setEnabled(PlatformUtil.hasBlue());		
	}

	@Override
	protected Object run(Presentation context) {
		ISapphirePart part = getPart();
		// nearest walks up the part hierarchy to the enclosing descriptor editor, which supplies
		// both the file and the workbench page.
		ApplicationDeploymentDescrEditor ddEditor = part.nearest(ApplicationDeploymentDescrEditor.class);
		try {			
			// MATCH_INPUT | MATCH_ID makes the page reuse an editor already open on the same file
			// with this id, and true activates it.
			ddEditor.getSite().getPage().openEditor(new FileEditorInput(ddEditor.getFile()), "com.privavik.eclipse.blue.websphere.editors.MultiPageEditor", true, IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID); //$NON-NLS-1$
		} catch (PartInitException e) {
			EditorCore.getDefault().log(e);
			// The cast assumes an SWT presentation, which supplies the shell for the error dialog.
			MessageDialog.openError(((SwtPresentation)context).shell(), "Error", "Cannot open the WebSphere Application Configuration editor.\n" + e.getLocalizedMessage());  //$NON-NLS-1$//$NON-NLS-2$
		}
		
		// Null is returned after both success and failure.
		return null;
	}

}
