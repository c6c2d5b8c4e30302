/*
 * Deletes a Struts element from a view contribution, reading the selection that the workbench
 * passes in. selectionChanged records the first selected item and the action. run then requires an
 * active StrutsConfigEditor with a project and a recorded StrutsModelElement. It highlights that
 * element in the editor and deletes it once its source parses into a config. Unlike the
 * selection-provider delete action, it does not filter elements by type.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.text.MessageFormat;

import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.EasyStrutsConfigLoader;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class DeleteStrutsNodeActionDelegate implements IViewActionDelegate {

	private IViewPart viewPart;
	private Object selection;
	private IAction action;

	public void init(IViewPart view) {
		setViewPart(view);
	}
	
	public void run(IAction action) {

		this.isLicenseValid(true);
		
		// Stops without any dialog when no Struts config editor is active or the editor's project
		// is null.
		if (validateRunnable(action) == false)
			return;
		
		final StrutsConfigEditor strutsEditor = (StrutsConfigEditor) StrutsPlugin.getActiveEditor();
		if (strutsEditor == null)
			return;
		strutsEditor.getStrutsProject();
		
		strutsEditor.getOutlinePage().getSelection();
		
		// The stored selection is either the first element of a structured selection or the raw
		// selection itself, so an empty or non-model selection ends the run here.
		if (!(this.getSelection() instanceof StrutsModelElement))
			return;
		StrutsModelElement modelElement = (StrutsModelElement)this.getSelection();
		IDOMNode startNode = modelElement.getXMLNode();
		strutsEditor.selectAndReveal(startNode.getStartOffset(),
								StrutsModelUtils.getXMLNodeLength(startNode));
		String src = strutsEditor.getStrutsModelElementSrc(modelElement);
		
		try {
			// Without a config the user gets an error naming the node. Exceptions from parsing or
			// deleting are logged.
			final ConfigHolder configHolder = EasyStrutsConfigLoader.retriveBasicConfig(1, src);
			
			if (configHolder.hasConfig()) {
				strutsEditor.deleteStrutsModelElement(modelElement, configHolder);	
			} else {
				MessageDialog.openError(this.getShell(), Messages.DeleteStrutsNodeAction_dialog_error_title_unrecognized_struts_element,
							MessageFormat.format(Messages.DeleteStrutsNodeAction_dialog_error_message_unrecognized_struts_element, 
									new Object[] { startNode.getNodeName() }));
			}
			
		} catch (Exception e) {
			StrutsPlugin.getDefault().log(e);
		}
	}
	
	public boolean validateRunnable(IAction action) {
		
		final Object activeEditor = StrutsPlugin.getActiveEditor();
		
		// Rejects a missing editor, or one that is not a StrutsConfigEditor, before the cast below
		// can fail.
		if (activeEditor == null || (activeEditor instanceof StrutsConfigEditor) == false)
			return false;
		
		final StrutsConfigEditor strutsEditor = (StrutsConfigEditor) activeEditor;
		
		final StrutsProject strutsProj = strutsEditor.getStrutsProject();
		if (strutsProj == null)
			return false;
		
		return true;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.setSelection(selection);
		this.setAction(action);
	}
	
	final boolean isLicenseValid(boolean shouldShowDialog) {
		return vU.A__111164asdfae2342fa(shouldShowDialog);
	}
	
	public Shell getShell() {
		// Dialogs use the view's shell once init has supplied a view, and the active shell before
		// that.
		Shell shell = this.hasViewPart() ? getViewPart().getSite().getShell() : Util.getActiveShell();
		return shell;
	}
	
	public boolean hasViewPart() {
		if (this.getViewPart() != null)
			return true;
		else
			return false;
	}

	public IViewPart getViewPart() {
		return this.viewPart;
	}
	
	public void setViewPart(IViewPart thePart) {
		this.viewPart = thePart;
	}
	
	public Object getSelection() {
		return this.selection;
	}
	
	public void setSelection(ISelection theSelection) {
		if (theSelection instanceof IStructuredSelection) {
			// Only the first element is kept, so a multi-selection acts on its first item, and an
			// empty structured selection stores null.
			this.selection = ((IStructuredSelection)theSelection).getFirstElement();
		} else 
			this.selection = theSelection;
	}

	public IAction getAction() {
		return this.action;
	}
	
	public void setAction(IAction theAction) {
		this.action = theAction;
	}
	
}
