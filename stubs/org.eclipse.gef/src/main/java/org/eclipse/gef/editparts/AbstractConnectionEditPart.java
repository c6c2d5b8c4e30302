// Stand-in for GEF's org.eclipse.gef (served by no registry): the edit part of a connection: its figure sits on the connection layer, its anchors come from its two ends.
package org.eclipse.gef.editparts;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.RootEditPart;

public abstract class AbstractConnectionEditPart extends AbstractGraphicalEditPart implements ConnectionEditPart {

	private EditPart source;
	private EditPart target;

	protected IFigure createFigure() {
		return new PolylineConnection();
	}

	public Connection getConnectionFigure() {
		return (Connection) getFigure();
	}

	public EditPart getSource() {
		return source;
	}

	public EditPart getTarget() {
		return target;
	}

	public void setSource(EditPart editPart) {
		if (source == editPart)
			return;
		source = editPart;
		ends();
	}

	public void setTarget(EditPart editPart) {
		if (target == editPart)
			return;
		target = editPart;
		ends();
	}

	/**
	 * Joins the viewer (registered under its model) when its first end is set, so that the other end finds it there;
	 * refreshes once both ends are there; leaves the viewer when both are gone.
	 */
	private void ends() {
		EditPart end = source != null ? source : target;
		if (end != null && getParent() == null) {
			setParent(end.getRoot());
			addNotify();
			if (end.isActive())
				activate();
		} else if (end == null && getParent() != null) {
			if (isActive())
				deactivate();
			removeNotify();
			setParent(null);
		} else if (source != null && target != null) {
			refresh();
		}
	}

	public RootEditPart getRoot() {
		return getParent() == null ? null : getParent().getRoot();
	}

	public void addNotify() {
		getLayer(LayerConstants.CONNECTION_LAYER).add(getFigure());
		super.addNotify();
	}

	public void removeNotify() {
		super.removeNotify();
		IFigure layer = getLayer(LayerConstants.CONNECTION_LAYER);
		if (getFigure().getParent() == layer)
			layer.remove(getFigure());
	}

	public void refresh() {
		refreshSourceAnchor();
		refreshTargetAnchor();
		super.refresh();
	}

	protected void refreshSourceAnchor() {
		getConnectionFigure().setSourceAnchor(getSourceConnectionAnchor());
	}

	protected void refreshTargetAnchor() {
		getConnectionFigure().setTargetAnchor(getTargetConnectionAnchor());
	}

	protected ConnectionAnchor getSourceConnectionAnchor() {
		if (source instanceof NodeEditPart)
			return ((NodeEditPart) source).getSourceConnectionAnchor(this);
		return source instanceof GraphicalEditPart ? new ChopboxAnchor(((GraphicalEditPart) source).getFigure()) : null;
	}

	protected ConnectionAnchor getTargetConnectionAnchor() {
		if (target instanceof NodeEditPart)
			return ((NodeEditPart) target).getTargetConnectionAnchor(this);
		return target instanceof GraphicalEditPart ? new ChopboxAnchor(((GraphicalEditPart) target).getFigure()) : null;
	}
}
