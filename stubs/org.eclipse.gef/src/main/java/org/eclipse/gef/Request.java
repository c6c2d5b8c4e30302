// Stand-in for GEF's org.eclipse.gef (served by no registry): a request of a given type to an edit part.
package org.eclipse.gef;

public class Request {

	private Object type;

	public Request() {
	}

	public Request(Object type) {
		this.type = type;
	}

	public Object getType() {
		return type;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
