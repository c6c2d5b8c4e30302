// Stand-in for GEF's org.eclipse.gef (served by no registry): a request made of several edit parts at once.
package org.eclipse.gef.requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;

public class GroupRequest extends Request {

	private List editParts = Collections.EMPTY_LIST;

	public GroupRequest() {
	}

	public GroupRequest(Object type) {
		super(type);
	}

	public List getEditParts() {
		return editParts;
	}

	public void setEditParts(List list) {
		editParts = list;
	}

	public void setEditParts(EditPart part) {
		editParts = new ArrayList();
		editParts.add(part);
	}
}
