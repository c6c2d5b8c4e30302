// Stand-in for GEF's org.eclipse.gef (served by no registry): a handle at a bendpoint (or between two points) of a connection.
package org.eclipse.gef.handles;

import org.eclipse.draw2d.Connection;
import org.eclipse.gef.ConnectionEditPart;

public abstract class BendpointHandle extends AbstractHandle {

	private int index;
	private int locatorIndex;

	public BendpointHandle() {
	}

	public BendpointHandle(ConnectionEditPart owner, int index, int locatorIndex) {
		super(owner);
		this.index = index;
		this.locatorIndex = locatorIndex;
	}

	protected int getIndex() {
		return index;
	}

	protected int getLocatorIndex() {
		return locatorIndex;
	}

	public Connection getConnection() {
		return (Connection) getOwner().getFigure();
	}
}
