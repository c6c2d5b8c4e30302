// Stand-in for GEF's org.eclipse.gef (served by no registry): an edit part with a figure; children's figures go into the content pane, connections follow the model's connections.
package org.eclipse.gef.editparts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.SelectEditPartTracker;

public abstract class AbstractGraphicalEditPart extends AbstractEditPart implements GraphicalEditPart {

	protected IFigure figure;
	protected List sourceConnections;
	protected List targetConnections;

	public IFigure getFigure() {
		if (figure == null)
			setFigure(createFigure());
		return figure;
	}

	protected void setFigure(IFigure figure) {
		this.figure = figure;
	}

	protected abstract IFigure createFigure();

	public IFigure getContentPane() {
		return getFigure();
	}

	protected void addChildVisual(EditPart child, int index) {
		IFigure childFigure = ((GraphicalEditPart) child).getFigure();
		getContentPane().add(childFigure, index);
	}

	protected void removeChildVisual(EditPart child) {
		getContentPane().remove(((GraphicalEditPart) child).getFigure());
	}

	public void setLayoutConstraint(EditPart child, IFigure childFigure, Object constraint) {
		if (childFigure.getParent() != null)
			childFigure.getParent().setConstraint(childFigure, constraint);
	}

	protected IFigure getLayer(Object layer) {
		LayerManager manager = (LayerManager) getViewer().getEditPartRegistry().get(LayerManager.ID);
		return manager.getLayer(layer);
	}

	protected void register() {
		super.register();
		if (getViewer() != null)
			getViewer().getVisualPartMap().put(getFigure(), this);
	}

	protected void unregister() {
		if (getViewer() != null)
			getViewer().getVisualPartMap().remove(getFigure());
		super.unregister();
	}

	public void refresh() {
		super.refresh();
		refreshSourceConnections();
		refreshTargetConnections();
	}

	public void removeNotify() {
		for (Object c : new ArrayList(getSourceConnections()))
			removeSourceConnection((ConnectionEditPart) c);
		for (Object c : new ArrayList(getTargetConnections()))
			removeTargetConnection((ConnectionEditPart) c);
		super.removeNotify();
	}

	/** Activates the part, its children and the connections that start here. */
	public void activate() {
		super.activate();
		for (Object c : new ArrayList(getSourceConnections()))
			((EditPart) c).activate();
	}

	public void deactivate() {
		for (Object c : new ArrayList(getSourceConnections()))
			((EditPart) c).deactivate();
		super.deactivate();
	}

	public List getSourceConnections() {
		return sourceConnections == null ? Collections.EMPTY_LIST : sourceConnections;
	}

	public List getTargetConnections() {
		return targetConnections == null ? Collections.EMPTY_LIST : targetConnections;
	}

	protected List getModelSourceConnections() {
		return Collections.EMPTY_LIST;
	}

	protected List getModelTargetConnections() {
		return Collections.EMPTY_LIST;
	}

	/** The connection edit part of the model: the one in the viewer, else a new one from the factory. */
	protected ConnectionEditPart createOrFindConnection(Object model) {
		Object existing = getViewer().getEditPartRegistry().get(model);
		if (existing instanceof ConnectionEditPart)
			return (ConnectionEditPart) existing;
		return (ConnectionEditPart) getViewer().getEditPartFactory().createEditPart(this, model);
	}

	protected void refreshSourceConnections() {
		refreshConnections(getModelSourceConnections(), true);
	}

	protected void refreshTargetConnections() {
		refreshConnections(getModelTargetConnections(), false);
	}

	private void refreshConnections(List models, boolean source) {
		if (getViewer() == null)
			return;
		Map<Object, ConnectionEditPart> existing = new HashMap<Object, ConnectionEditPart>();
		for (Object c : source ? getSourceConnections() : getTargetConnections())
			existing.put(((EditPart) c).getModel(), (ConnectionEditPart) c);
		for (Object m : models) {
			if (existing.remove(m) != null)
				continue;
			ConnectionEditPart c = createOrFindConnection(m);
			if (source)
				addSourceConnection(c, -1);
			else
				addTargetConnection(c, -1);
		}
		for (ConnectionEditPart c : existing.values()) {
			if (source)
				removeSourceConnection(c);
			else
				removeTargetConnection(c);
		}
	}

	protected void addSourceConnection(ConnectionEditPart connection, int index) {
		if (sourceConnections == null)
			sourceConnections = new ArrayList();
		sourceConnections.add(index < 0 ? sourceConnections.size() : index, connection);
		connection.setSource(this);
	}

	protected void addTargetConnection(ConnectionEditPart connection, int index) {
		if (targetConnections == null)
			targetConnections = new ArrayList();
		targetConnections.add(index < 0 ? targetConnections.size() : index, connection);
		connection.setTarget(this);
	}

	protected void removeSourceConnection(ConnectionEditPart connection) {
		sourceConnections.remove(connection);
		if (connection.getSource() == this)
			connection.setSource(null);
	}

	protected void removeTargetConnection(ConnectionEditPart connection) {
		targetConnections.remove(connection);
		if (connection.getTarget() == this)
			connection.setTarget(null);
	}

	public DragTracker getDragTracker(Request request) {
		return new SelectEditPartTracker(this);
	}
}
