// Stand-in for GEF's org.eclipse.gef (served by no registry): an edit policy of a graphical edit part; its feedback figures go on the feedback layer.
package org.eclipse.gef.editpolicies;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;

public abstract class GraphicalEditPolicy extends AbstractEditPolicy {

	protected IFigure getHostFigure() {
		return ((GraphicalEditPart) getHost()).getFigure();
	}

	protected IFigure getLayer(Object layer) {
		return ((LayerManager) getHost().getViewer().getEditPartRegistry().get(LayerManager.ID)).getLayer(layer);
	}

	protected IFigure getFeedbackLayer() {
		return getLayer(LayerConstants.FEEDBACK_LAYER);
	}

	protected void addFeedback(IFigure figure) {
		getFeedbackLayer().add(figure);
	}

	protected void removeFeedback(IFigure figure) {
		if (figure.getParent() == getFeedbackLayer())
			getFeedbackLayer().remove(figure);
	}
}
