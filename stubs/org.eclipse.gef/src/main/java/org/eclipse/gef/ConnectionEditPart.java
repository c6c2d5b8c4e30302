// Stand-in for GEF's org.eclipse.gef (served by no registry): the edit part of a connection between two edit parts.
package org.eclipse.gef;

public interface ConnectionEditPart extends GraphicalEditPart {

	EditPart getSource();

	EditPart getTarget();

	void setSource(EditPart source);

	void setTarget(EditPart target);
}
