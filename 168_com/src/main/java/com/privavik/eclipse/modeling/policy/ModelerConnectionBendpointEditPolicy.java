package com.privavik.eclipse.modeling.policy;

import com.privavik.eclipse.modeling.model.IBendableConnection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * The bendpoints of a connection the user routes by hand (its model an IBendableConnection): a
 * drag on a segment adds a bendpoint there, a drag of a bendpoint moves it, and a delete removes
 * it; each marks the route as the user's own. The request's index is the bendpoint's index (the
 * connection's ends are its anchors).
 */
public class ModelerConnectionBendpointEditPolicy extends BendpointEditPolicy {

	protected Command getCreateBendpointCommand(BendpointRequest request) {
		return new BendpointCommand(BendpointCommand.CREATE, request, getLocation(request));
	}

	protected Command getMoveBendpointCommand(BendpointRequest request) {
		return new BendpointCommand(BendpointCommand.MOVE, request, getLocation(request));
	}

	protected Command getDeleteBendpointCommand(BendpointRequest request) {
		return new BendpointCommand(BendpointCommand.DELETE, request, null);
	}

	private Point getLocation(BendpointRequest request) {
		Point location = request.getLocation().getCopy();
		getConnection().translateToRelative(location);
		return location;
	}

	/**
	 * Adds, moves or removes one bendpoint of the connection's model; undo puts the old ones and
	 * the old touched flag back.
	 */
	static class BendpointCommand extends Command {

		static final int CREATE = 0;
		static final int MOVE = 1;
		static final int DELETE = 2;

		private final int kind;
		private final IBendableConnection connection;
		private final int index;
		private final Point location;
		private List oldBendpoints;
		private boolean oldTouched;

		BendpointCommand(int kind, BendpointRequest request, Point location) {
			this.kind = kind;
			this.connection = (IBendableConnection) request.getSource().getModel();
			this.index = request.getIndex();
			this.location = location;
		}

		public boolean canExecute() {
			int size = connection.getBendpoints().size();
			return kind == CREATE ? index >= 0 && index <= size : index >= 0 && index < size;
		}

		public void execute() {
			oldBendpoints = new ArrayList(connection.getBendpoints());
			oldTouched = connection.getTouched();
			if (kind == CREATE)
				connection.insertBendpoint(index, new AbsoluteBendpoint(location));
			else if (kind == MOVE)
				connection.setBendpoint(index, new AbsoluteBendpoint(location));
			else
				connection.removeBendpoint(index);
			connection.setTouched(true);
		}

		public void undo() {
			while (!connection.getBendpoints().isEmpty())
				connection.removeBendpoint(connection.getBendpoints().size() - 1);
			for (int i = 0; i < oldBendpoints.size(); i++)
				connection.insertBendpoint(i, (AbsoluteBendpoint) oldBendpoints.get(i));
			connection.setTouched(oldTouched);
		}
	}
}
