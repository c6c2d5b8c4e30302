package com.privavik.eclipse.struts2.editor.layout;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.struts2.model.parts.Struts2ConnectionEditPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.BendpointRequest;
import org.junit.Test;

import y.geom.YPointPath;

/** The layout's view of the flow diagram's edges: the route of a line and the bendpoints a new route gives it. */
public class Struts2GraphicalEPGraphTest {

  @Test
  public void aLineRouteGoesToTheLayoutAndComesBackAsBendpointsFromTheFirst() {
    Struts2ConnectionEditPart edge = new Struts2ConnectionEditPart();
    Polyline line = (Polyline) edge.getFigure();
    line.addPoint(new Point(0, 0));
    line.addPoint(new Point(50, 0));
    line.addPoint(new Point(50, 80));
    line.addPoint(new Point(100, 80));
    Struts2GraphicalEPGraph graph = new Struts2GraphicalEPGraph(null);

    YPointPath path = graph.getPath(edge);
    assertEquals(4, path.length());

    // without ports the ends stay on the nodes, the two inner points become bendpoints 0 and 1
    graph.setPath(edge, path);
    List<Integer> indexes = new ArrayList<Integer>();
    List<Point> locations = new ArrayList<Point>();
    for (Request request : graph.getEdgeRequests()) {
      if (RequestConstants.REQ_CREATE_BENDPOINT.equals(request.getType())) {
        indexes.add(((BendpointRequest) request).getIndex());
        locations.add(((BendpointRequest) request).getLocation());
      }
    }
    assertEquals(Arrays.asList(0, 1), indexes);
    assertEquals(Arrays.asList(new Point(50, 0), new Point(50, 80)), locations);
  }
}
