// Stand-in for GEF's org.eclipse.gef (served by no registry): the top edit part of a viewer; it holds the contents edit part.
package org.eclipse.gef;

public interface RootEditPart extends EditPart {

	EditPart getContents();

	void setContents(EditPart contents);

	void setViewer(EditPartViewer viewer);
}
