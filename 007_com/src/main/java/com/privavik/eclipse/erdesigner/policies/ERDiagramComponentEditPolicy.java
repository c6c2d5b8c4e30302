/*
 * Supplies the delete command for a table edit part.
 */
package com.privavik.eclipse.erdesigner.policies;

import com.privavik.eclipse.erdesigner.model.ERTableNode;
import com.privavik.eclipse.erdesigner.model.commands.ERDTableDeletionCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class ERDiagramComponentEditPolicy extends ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest request) {
		// The host's model must be an ERTableNode; deleting it becomes a table-deletion command on
		// that node.
		ERTableNode table = (ERTableNode)getHost().getModel();
		return new ERDTableDeletionCommand(table);
	}

}
