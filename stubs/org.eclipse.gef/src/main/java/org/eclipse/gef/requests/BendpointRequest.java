// Stand-in for GEF's org.eclipse.gef (served by no registry): creates, moves or deletes a bendpoint of a connection.
package org.eclipse.gef.requests;

import org.eclipse.gef.ConnectionEditPart;

public class BendpointRequest extends LocationRequest {

	private int index;
	private ConnectionEditPart source;

	public int getIndex() {
		return index;
	}

	public void setIndex(int i) {
		index = i;
	}

	public ConnectionEditPart getSource() {
		return source;
	}

	public void setSource(ConnectionEditPart part) {
		source = part;
	}
}
