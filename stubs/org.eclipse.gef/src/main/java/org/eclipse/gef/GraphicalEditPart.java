// Stand-in for GEF's org.eclipse.gef (served by no registry): an edit part shown by a figure.
package org.eclipse.gef;

import java.util.List;

import org.eclipse.draw2d.IFigure;

public interface GraphicalEditPart extends EditPart {

	IFigure getFigure();

	/** The figure the children's figures are added to. */
	IFigure getContentPane();

	List getSourceConnections();

	List getTargetConnections();

	void setLayoutConstraint(EditPart child, IFigure childFigure, Object constraint);
}
