package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;

import java.beans.PropertyChangeEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.EditPart;

/**
 * An activity that holds other activities (the diagram): in the layout graph it is a subgraph of
 * its children's nodes. A node it reports as selected (SetConstraintCommand, the outline) is
 * selected in the viewer and scrolled into view.
 */
public abstract class StrutsStructuredActivityEditPart extends StrutsActivityEditPart {

	protected List getModelChildren() {
		return ((StrutsActivity) getModel()).getModelChildren();
	}

	public void contributeNodesToGraph(CompoundDirectedGraph graph, Subgraph s, Map map) {
		Subgraph me = new Subgraph(this, s);
		map.put(this, me);
		graph.nodes.add(me);
		for (Iterator iter = getChildren().iterator(); iter.hasNext();)
			((StrutsActivityEditPart) iter.next()).contributeNodesToGraph(graph, me, map);
	}

	/** Places this part (applyOwnResults) and then its children as the laid-out graph says. */
	public void applyGraphResults(CompoundDirectedGraph graph, Map map) {
		applyOwnResults(graph, map);
		for (Iterator iter = getChildren().iterator(); iter.hasNext();)
			((StrutsActivityEditPart) iter.next()).applyGraphResults(graph, map);
	}

	protected void applyOwnResults(CompoundDirectedGraph graph, Map map) {
		super.applyGraphResults(graph, map);
	}

	int getAnchorOffset() {
		return 0;
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (StrutsConfigDiagram.SELECTED.equals(event.getPropertyName())) {
			EditPart part = (EditPart) getViewer().getEditPartRegistry().get(event.getNewValue());
			if (part != null) {
				getViewer().select(part);
				getViewer().reveal(part);
			}
			return;
		}
		super.propertyChange(event);
	}
}
