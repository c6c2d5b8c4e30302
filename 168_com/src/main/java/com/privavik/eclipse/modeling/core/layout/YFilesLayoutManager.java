package com.privavik.eclipse.modeling.core.layout;

import com.privavik.eclipse.modeling.parts.IYFilesDiagramEditPart;
import com.privavik.eclipse.modeling.parts.IYFilesNodeEditPart;

import java.util.Iterator;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;

import y.base.Edge;
import y.layout.DefaultLayoutGraph;
import y.layout.hierarchic.HierarchicLayouter;
import y.layout.router.OrthogonalEdgeRouter;

/**
 * The layout of a diagram whose geometry is kept in a yFiles layout graph. In layout mode 0 the
 * nodes that have no place yet go on a grid (placed nodes keep theirs); in any other mode (the auto
 * layout action) the whole diagram is laid out in layers at the nodes' natural sizes, and the mode
 * goes back to 0. Then the edges are routed orthogonally: the first time from the paths saved with
 * the diagram when every edge has one, else (and on every later layout) all of them; the routes go
 * back to the connections. A diagram laid out for the first time keeps its layout.
 */
public class YFilesLayoutManager extends FreeformLayout {

	private final IYFilesDiagramEditPart diagramPart;

	private final GridLayout gridLayout;

	private boolean routed;

	public YFilesLayoutManager(IYFilesDiagramEditPart diagramPart) {
		this.diagramPart = diagramPart;
		gridLayout = new GridLayout(this, 50, 100, 50, 4);
	}

	public void layout(IFigure container) {
		if (diagramPart.getChildren().isEmpty()) {
			super.layout(container);
			return;
		}
		if (diagramPart.getLayoutMode() == 0) {
			if (diagramPart.newDiagram())
				diagramPart.resetNodeSizes();
			gridLayout.gridLayout(container, false);
			diagramPart.applyGridLayouterResults(gridLayout.getConstraintMap());
		} else {
			doAutoLayout();
		}
		super.layout(container);
		doRouting();
		diagramPart.saveExtensionIfRequired();
	}

	private void doAutoLayout() {
		diagramPart.resetRouting();
		diagramPart.resetNodeSizes();
		HierarchicLayouter layouter = new HierarchicLayouter();
		layouter.setMinimalEdgeDistance(30.0d);
		layouter.setMinimalLayerDistance(80.0d);
		layouter.setMinimalNodeDistance(60.0d);
		layouter.doLayout(diagramPart.getGraph());
		diagramPart.applyYFilesLayouterResults();
		routed = true;
		diagramPart.setLayoutMode(0);
	}

	private void doRouting() {
		DefaultLayoutGraph graph = diagramPart.getGraph();
		boolean restored = false;
		if (!routed) {
			restored = true;
			for (Iterator iter = diagramPart.getChildren().iterator(); iter.hasNext();) {
				Object part = iter.next();
				if (part instanceof IYFilesNodeEditPart && !((IYFilesNodeEditPart) part).restoreAutoRoutingData(graph))
					restored = false;
			}
			routed = true;
		}
		if (!restored) {
			OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
			router.setMinimumDistance(20);
			router.setMinimumDistanceToNode(15);
			router.setSphereOfAction(OrthogonalEdgeRouter.ROUTE_ALL_EDGES);
			router.doLayout(graph);
		}
		Edge[] edges = graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++)
			diagramPart.getEdgeMap().setBool(edges[i], false);
		diagramPart.applyYFilesRouterResults();
	}
}
