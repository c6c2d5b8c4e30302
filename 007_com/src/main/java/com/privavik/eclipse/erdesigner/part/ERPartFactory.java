/*
 * Chooses the edit part class from the runtime type of each model object GEF passes in (diagram,
 * table node, table detail, column, table name or relationship), creates a fresh instance and
 * binds the model to it.
 */
package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.model.ERColumn;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.model.ERTableDetail;
import com.privavik.eclipse.erdesigner.model.ERTableName;
import com.privavik.eclipse.erdesigner.model.ERTableNode;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * EditPart Factory definition
 */
public class ERPartFactory implements EditPartFactory {

	/**
	 * @see org.eclipse.gef.EditPartFactory#createEditPart(org.eclipse.gef.EditPart, java.lang.Object)
	 */
	public EditPart createEditPart(EditPart context, Object model) {

		EditPart child = null;

		// The first matching instanceof test decides the part type, and every call builds a new
		// part, so no part is shared between model objects.
		if (model instanceof ERDiagram) {
			child = new ERDiagramEditPart();
		} else if (model instanceof ERTableNode) {
			child = new ERTableNodeEditPart();
		} else if (model instanceof ERTableDetail) {
			child = new ERTableDetailEditPart();
		}  else if (model instanceof ERColumn) {
			child = new ERColumnEditPart();
		} else if (model instanceof ERTableName) {
			child = new ERTableNameEditPart();
		} else if (model instanceof ERRelationship) {
			child = new ERRelationshipEditPart();
		} 

		// The model must be set here, before GEF activates the part, because ERDiagramEditPart
		// reads getModel() while building its layout manager and edit policies.
		child.setModel(model);
		return child;
	}
}
