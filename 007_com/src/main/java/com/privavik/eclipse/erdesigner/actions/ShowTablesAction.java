/*
 * Toolbar action that lists the diagram's top-level children by name in a selection dialog, then
 * scrolls to the chosen one in the editor's graphical viewer and selects it. The viewer's contents
 * must be an ERDiagramEditPart whose model is an ERDiagram. Every child must be an ERTableNode,
 * because the label provider casts each element to that type.
 */
package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.erdesigner.ERDesignerEditor;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.ERTableNode;
import com.privavik.eclipse.erdesigner.part.ERDiagramEditPart;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ShowTablesAction extends Action {

	public static final String SELECT_TABLES = Messages.ShowTablesAction_title; 
	private ERDesignerEditor editor;

	public ShowTablesAction(ERDesignerEditor editor) {
		this.editor = editor;
		setId(SELECT_TABLES);
		setText(SELECT_TABLES);
		setImageDescriptor(ImageDescriptor
				.createFromURL(SQLExplorerImages.getShowTablesIcon()));
	}

	public void run() {
		ElementListSelectionDialog selectDialog = new ElementListSelectionDialog(
				null, new LabelProvider() {
					public String getText(Object object) {
						return ((ERTableNode) object).getName();
					}
				});
		selectDialog.setTitle(Messages.ShowTablesAction_dialog_select_table_title); 
		selectDialog
				.setMessage(Messages.ShowTablesAction_dialog_select_table_message); 
		GraphicalViewer viewer = editor.getGraphicalViewer();
		ERDiagramEditPart diagramPart = (ERDiagramEditPart) viewer
				.getContents();
		selectDialog.setElements(((ERDiagram) diagramPart.getModel())
				.getChildren().toArray());
		selectDialog.open();
		Object selected[] = selectDialog.getResult();
		// A null result means the dialog was cancelled; otherwise only the first chosen element is
		// used.
		if (selected == null)
			return;
		// The edit part registry maps each model object to its edit part, which leads from the
		// chosen table node back to what is shown on the canvas.
		EditPart selectedPart = (EditPart) viewer.getEditPartRegistry().get(
				selected[0]);
		viewer.reveal(selectedPart);
		viewer.select(selectedPart);
	}

}
