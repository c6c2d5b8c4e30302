// Stand-in for GEF's org.eclipse.gef (served by no registry): asks for a new object to be created at a point.
package org.eclipse.gef.requests;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;

public class CreateRequest extends Request {

	private Object newObject;
	private Point location;
	private Dimension size;

	public CreateRequest() {
		super(RequestConstants.REQ_CREATE);
	}

	public CreateRequest(Object type) {
		super(type);
	}

	public Object getNewObject() {
		return newObject;
	}

	public void setNewObject(Object o) {
		newObject = o;
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point p) {
		location = p;
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension d) {
		size = d;
	}
}
