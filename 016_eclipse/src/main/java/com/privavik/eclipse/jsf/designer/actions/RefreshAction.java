/*
 * Toolbar action that redraws the visual designer: run goes from the editor to its design viewer's
 * graphical viewer and refreshes the root edit part.
 */
package com.privavik.eclipse.jsf.designer.actions;

import com.privavik.eclipse.jsf.designer.JSFDesignerActivator;
import com.privavik.eclipse.jsf.designer.Messages;
import com.privavik.eclipse.jsf.designer.editors.JSFDesignerEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jst.pagedesigner.editors.IDesignViewer;
import org.eclipse.jst.pagedesigner.editors.IHTMLEditor;
import org.eclipse.jst.pagedesigner.viewer.IHTMLGraphicalViewer;

public class RefreshAction extends Action {
	private IHTMLEditor targetEditor;

	public RefreshAction(IHTMLEditor editor) {
		this.targetEditor = editor;
		setId(getClass().getName());
		setText(Messages.RefreshAction_label);
		setToolTipText(Messages.RefreshAction_tooltip);
		setDescription(Messages.RefreshAction_tooltip);
	    // The icon is looked up under the same key the activator registers in
	    // initializeImageRegistry.
	    ImageDescriptor descriptor = JSFDesignerActivator.getDefault().getImageRegistry().getDescriptor(JSFDesignerActivator.IMG_ACTION_REFRESH);
	    setImageDescriptor(descriptor);
	}
	
	public void run() {
		// The editor passed to the constructor must be a JSFDesignerEditor, or this cast throws
		// ClassCastException.
		JSFDesignerEditor editor = (JSFDesignerEditor)targetEditor;
		
		IDesignViewer designViewer = editor.getDesignViewer();
		IHTMLGraphicalViewer graphicViewer = designViewer.getGraphicViewer();
		graphicViewer.getRootEditPart().refresh();
	}

}
