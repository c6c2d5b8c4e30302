/*
 * Deletes the Struts element selected in a viewer from the config editor. The action is enabled
 * only while exactly one element of a deletable type is selected; each selection change re-checks
 * this through getSelectedElement, and run checks it again before acting. Running it highlights
 * the element's text, parses that text, and then either hands the parsed config to the editor for
 * deletion or shows an error naming the XML node.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.text.MessageFormat;

import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.EasyStrutsConfigLoader;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public final class DeleteStrutsNodeAction extends SelectionProviderAction {

	private final StrutsConfigEditor editor;
	
	public DeleteStrutsNodeAction(ISelectionProvider provider, StrutsConfigEditor editor) {
		super(provider, Messages.DeleteStrutsNodeAction_label_delete);
		this.editor = editor;
	}
	
	public void selectionChanged(ISelection selection) {
		// SelectionProviderAction sends non-structured selections to this overload, so any
		// selection that is not structured keeps the action disabled.
		setEnabled(false);
	}
	
	public void run() {
		StrutsModelElement modelElement = getSelectedElement(getStructuredSelection());
		
		if (modelElement != null) {
			IDOMNode startNode = modelElement.getXMLNode();
			// Highlights the node's whole span, from its start offset for the length the model
			// utility computes, before anything is deleted.
			editor.selectAndReveal(startNode.getStartOffset(),
									StrutsModelUtils.getXMLNodeLength(startNode));
			String src = editor.getStrutsModelElementSrc(modelElement);
			
			try {
				ConfigHolder configHolder = EasyStrutsConfigLoader.retriveBasicConfig(1, src);
				
				// Source that yields no config is reported to the user instead of deleted, and any
				// exception from parsing or deleting is only logged.
				if (configHolder.hasConfig()) {
					editor.deleteStrutsModelElement(modelElement, configHolder);	
				} else {
					MessageDialog.openError(editor.getSite().getShell(), Messages.DeleteStrutsNodeAction_dialog_error_title_unrecognized_struts_element,
								MessageFormat.format(Messages.DeleteStrutsNodeAction_dialog_error_message_unrecognized_struts_element, 
										new Object[] { startNode.getNodeName() }));
				}
				
			} catch (Exception e) {
				StrutsPlugin.getDefault().log(e);
			}
		}
	}
	
	private StrutsModelElement getSelectedElement(IStructuredSelection selection) {
		// Empty selections, multiple selections and items that are not model elements all yield
		// null.
		if (selection.size() != 1 || !(selection.getFirstElement() instanceof StrutsModelElement))
			return null;
		
		StrutsModelElement element = (StrutsModelElement) selection.getFirstElement();
		
		// only these element types can be deleted
		switch (element.getType()) {
			case 3:
			case 5:
			case 7:
			case 9:
			case 12:
				return element;
		}
		
		return null;
	}
	
	public void selectionChanged(IStructuredSelection selection) {
		setEnabled(getSelectedElement(selection) != null);
	}
}
