package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.erdesigner.ERDesignerEditor;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.sqlexplorer.Messages;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Lays the whole diagram out anew with the automatic (layered) layout: the diagram's layout manager
 * runs it once on its next layout and goes back to the grid mode.
 */
public class AutoLayoutAction extends Action {

	public static final String ORGANIC_LAYOUT = Messages.AutoLayoutAction_action_Auto_Layout;

	private final ERDesignerEditor editor;

	public AutoLayoutAction(ERDesignerEditor editor) {
		super(ORGANIC_LAYOUT);
		this.editor = editor;
		setId(ORGANIC_LAYOUT);
	}

	public void run() {
		ERDiagram diagram = editor.getDiagram();
		if (diagram.getChildren().isEmpty()) {
			MessageDialog.openWarning(null, Messages.AutoLayoutAction_dialog_warning_title,
					Messages.AutoLayoutAction_dialog_warning_message);
			return;
		}
		editor.setLayoutMode(1);
		((GraphicalEditPart) editor.getGraphicalViewer().getContents()).getFigure().revalidate();
		editor.makeDirty();
	}
}
