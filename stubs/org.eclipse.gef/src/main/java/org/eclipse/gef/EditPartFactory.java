// Stand-in for GEF's org.eclipse.gef (served by no registry): creates the edit part of a model object.
package org.eclipse.gef;

public interface EditPartFactory {

	EditPart createEditPart(EditPart context, Object model);
}
