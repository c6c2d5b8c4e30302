package com.privavik.eclipse.modeling.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.modeling.parts.IYFilesDiagramEditPart;
import com.privavik.eclipse.modeling.parts.IYFilesNodeEditPart;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;

/** The layout of a yFiles-laid-out diagram: grid or automatic layout, then the edges' routes. */
public class YFilesLayoutManagerTest {

	private final List calls = new ArrayList();
	private final DefaultLayoutGraph graph = new DefaultLayoutGraph();
	private final EdgeMap edgeMap = graph.createEdgeMap();
	private final Node a = graph.createNode();
	private final Node b = graph.createNode();
	private final Edge edge = graph.createEdge(a, b);
	private int layoutMode;
	private boolean pathsSaved;

	private IYFilesDiagramEditPart diagram() {
		final Object node = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IYFilesNodeEditPart.class },
				(p, m, args) -> {
					if (m.getName().equals("restoreAutoRoutingData")) {
						if (pathsSaved) {
							YList path = new YList();
							path.add(new YPoint(1, 1));
							path.add(new YPoint(2, 2));
							graph.setPath(edge, path);
						}
						return pathsSaved;
					}
					return null;
				});
		return (IYFilesDiagramEditPart) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IYFilesDiagramEditPart.class }, (p, m, args) -> {
					switch (m.getName()) {
					case "getChildren": return Collections.singletonList(node);
					case "getLayoutMode": return layoutMode;
					case "setLayoutMode": layoutMode = (Integer) args[0]; return null;
					case "getGraph": return graph;
					case "getEdgeMap": return edgeMap;
					case "newDiagram": return true;
					default:
						calls.add(m.getName());
						return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}

	@Test
	public void aNewDiagramGetsItsNodeSizesAndAGridThenRoutesFromTheSavedPaths() {
		pathsSaved = true;
		edgeMap.setBool(edge, true);
		new YFilesLayoutManager(diagram()).layout(new Figure());

		assertEquals(List.of("resetNodeSizes", "applyGridLayouterResults", "applyYFilesRouterResults",
				"saveExtensionIfRequired"), calls);
		assertEquals(new YPoint(1, 1), graph.getSourcePointAbs(edge));
		assertFalse("the routed edges are no longer marked", edgeMap.getBool(edge));
	}

	@Test
	public void withoutSavedPathsEveryEdgeIsRoutedOrthogonally() {
		new YFilesLayoutManager(diagram()).layout(new Figure());

		assertEquals(4, graph.getPath(edge).length());
	}

	@Test
	public void theAutoLayoutDropsManualRoutesLaysOutOnceAndGoesBackToTheGrid() {
		layoutMode = 1;
		new YFilesLayoutManager(diagram()).layout(new Figure());

		assertEquals(List.of("resetRouting", "resetNodeSizes", "applyYFilesLayouterResults", "applyYFilesRouterResults",
				"saveExtensionIfRequired"), calls);
		assertEquals(0, layoutMode);
		assertTrue(graph.getPath(edge).length() >= 2);
	}
}
