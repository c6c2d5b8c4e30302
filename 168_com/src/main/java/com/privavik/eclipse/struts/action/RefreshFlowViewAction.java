package com.privavik.eclipse.struts.action;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsConfigDiagramEditPart;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.EditorPartAction;
import org.eclipse.ui.IEditorPart;

/**
 * Handles the refresh for the Struts Config Flow Diagram.
 * 
 * @see RefreshFlowViewRetargetAction
 */
public class RefreshFlowViewAction extends EditorPartAction {

	/**
	 * Constant for the action ID.
	 */
	public static final String ID = "refreshFlowView"; //$NON-NLS-1$

	/**
	 * Creates a new RefreshFlowView Action.
	 * 
	 * @param editorPart An EditorPart instance.
	 */
	public RefreshFlowViewAction( IEditorPart editorPart )
	{
		super( editorPart );
	}

	/**
	 * Initialize the action ID.
	 *
	 * @see org.eclipse.gef.ui.actions.EditorPartAction#init()
	 */
	protected void init( ) {
		setId( ID );
	}

	/**
	 * Always enabled.
	 * 
	 * @see WorkbenchPartAction#calculateEnabled()
	 */
	protected boolean calculateEnabled( ) {
		// Enablement does not depend on the editor or its contents.
		return true;
	}

	/**
	 * Refreshes the Diagram shown in the active EditorPart.
	 */
	public void run( ) {
		IEditorPart part = getEditorPart();
		// Assumes the editor adapts to GraphicalViewer and that its contents are a
		// StrutsConfigDiagramEditPart. Anything else fails here with NullPointerException or
		// ClassCastException.
		GraphicalViewer viewer = part.getAdapter(GraphicalViewer.class);
		StrutsConfigDiagramEditPart scdEP = (StrutsConfigDiagramEditPart) viewer.getContents();
		StrutsConfigDiagram diagram = (StrutsConfigDiagram) scdEP.getModel();
		// The refresh is done on the diagram model, not on the viewer.
		diagram.refresh();
	}
}
