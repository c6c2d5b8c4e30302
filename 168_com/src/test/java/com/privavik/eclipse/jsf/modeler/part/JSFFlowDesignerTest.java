package com.privavik.eclipse.jsf.modeler.part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.jsf.modeler.action.JSFPropertiesAction;
import com.privavik.eclipse.jsf.modeler.core.JSFCreationFactory;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowDiagram;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.model.command.JSFNavigationCaseCreationCommand;
import com.privavik.eclipse.jsf.modeler.model.command.SetConstraintCommand;
import com.privavik.eclipse.jsf.modeler.policy.JSFFlowResourceNodeEditPolicy;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

import y.base.YList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;

/** The JSF flow designer's pages and navigation cases: layout results, routes, moves and new cases. */
public class JSFFlowDesignerTest {

	private final JSFFlowDiagram diagram = new JSFFlowDiagram(null, null, null);
	private final JSFFlowResource login = new JSFFlowResource(diagram, "/login.jsp");
	private final JSFFlowResource home = new JSFFlowResource(diagram, "/home.jsp");
	private final JSFFlowNavigationCase navCase = new JSFFlowNavigationCase(login, home, "ok", null);

	@Test
	public void aFractionalLayoutPlaceIsCutToPixelsWhileTheEdgeEndsStayWhereTheLayoutPutThem() {
		DefaultLayoutGraph graph = diagram.getGraph();
		graph.setSize(login.getNode(), 100, 40);
		graph.setLocation(login.getNode(), 12.75, 30.5);
		graph.setLocation(home.getNode(), 12.75, 200);
		YPoint source = graph.getSourcePointAbs(navCase.getEdge());
		YPoint target = graph.getTargetPointAbs(navCase.getEdge());
		JSFFlowResourceEditPart part = new JSFFlowResourceEditPart();
		part.setModel(login);

		part.applyYFilesLayouterResults();

		assertEquals(new Point(12, 30), login.getLocation());
		assertEquals(new Dimension(100, 40), login.getSize());
		// the node moved by -0.75,-0.5; its outgoing edge's end is moved back by the fraction
		assertEquals(source, graph.getSourcePointAbs(navCase.getEdge()));
		assertEquals(target, graph.getTargetPointAbs(navCase.getEdge()));
	}

	@Test
	public void selectingAnAutomaticRouteKeepsItsBendsOnceAsManualBendpoints() {
		YList path = new YList();
		path.add(new YPoint(10, 10));
		path.add(new YPoint(60.9, 10));
		path.add(new YPoint(60.9, 90));
		path.add(new YPoint(120, 90));
		diagram.getGraph().setPath(navCase.getEdge(), path);
		JSFFlowNavigationCaseEditPart part = new JSFFlowNavigationCaseEditPart();

		part.addBendpointsIfRequired(navCase);
		part.addBendpointsIfRequired(navCase);

		List bends = navCase.getBendpoints();
		assertEquals(2, bends.size());
		assertEquals(new Point(60, 10), ((AbsoluteBendpoint) bends.get(0)).getLocation());
		assertEquals(new Point(60, 90), ((AbsoluteBendpoint) bends.get(1)).getLocation());
	}

	@Test
	public void movingAPageKeepsItsSizeWhenNoneIsGivenAndUndoPutsItBack() {
		login.setBounds(new Rectangle(10, 20, 100, 40));
		SetConstraintCommand command = new SetConstraintCommand();
		command.setPart(login);
		command.setLocation(new Rectangle(50, 60, -1, -1));

		command.execute();
		assertEquals(new Point(50, 60), login.getLocation());
		assertEquals(new Dimension(100, 40), login.getSize());

		command.undo();
		assertEquals(new Point(10, 20), login.getLocation());
	}

	@Test
	public void aNewNavigationCaseStartsAtOnePageAndIsCompletedByTheOther() {
		JSFFlowResourceEditPart from = new JSFFlowResourceEditPart();
		from.setModel(login);
		JSFFlowResourceEditPart to = new JSFFlowResourceEditPart();
		to.setModel(home);
		JSFFlowResourceNodeEditPolicy fromPolicy = new JSFFlowResourceNodeEditPolicy(null);
		fromPolicy.setHost(from);
		JSFFlowResourceNodeEditPolicy toPolicy = new JSFFlowResourceNodeEditPolicy(null);
		toPolicy.setHost(to);

		CreateConnectionRequest request = new CreateConnectionRequest();
		request.setType(RequestConstants.REQ_CONNECTION_START);
		Command start = fromPolicy.getCommand(request);
		request.setType(RequestConstants.REQ_CONNECTION_END);
		Command end = toPolicy.getCommand(request);

		assertSame(start, end);
		assertEquals(JSFNavigationCaseCreationCommand.class, end.getClass());
	}

	@Test
	public void thePaletteFactoryStampsTheKindOfPageItMakes() {
		JSFFlowResource resource = (JSFFlowResource) new JSFCreationFactory(JSFFlowResource.class,
				JSFFlowResource.JSP_RESOURCE).getNewObject();
		assertEquals(JSFFlowResource.JSP_RESOURCE, resource.getResourceType());
	}

	@Test
	public void resettingAHandRouteStartsItAgainFromTheAutomaticPathAndMarksTheEdgeForRouting() {
		navCase.setRoutingType(JSFFlowNavigationCase.MANUAL_ROUTING);
		navCase.insertBendpoint(0, new AbsoluteBendpoint(5, 5));
		navCase.setTouched(true);
		YList path = new YList();
		path.add(new YPoint(10, 10));
		path.add(new YPoint(70, 10));
		path.add(new YPoint(70, 90));
		diagram.getGraph().setPath(navCase.getEdge(), path);
		JSFFlowResourceEditPart source = new JSFFlowResourceEditPart();
		source.setModel(login);
		JSFFlowNavigationCaseEditPart connection = new JSFFlowNavigationCaseEditPart();
		connection.setModel(navCase);
		diagram.getEdgeMap().setBool(navCase.getEdge(), false);

		source.resetRouting(connection);

		assertEquals(1, navCase.getBendpoints().size());
		assertEquals(new Point(70, 10), ((AbsoluteBendpoint) navCase.getBendpoints().get(0)).getLocation());
		assertEquals(JSFFlowNavigationCase.MANUAL_ROUTING, navCase.getRoutingType());
		assertEquals(false, navCase.getTouched());
		assertEquals(true, diagram.getEdgeMap().getBool(navCase.getEdge()));
	}

	private static ISelectionProvider selecting(final Object... parts) {
		return (ISelectionProvider) Proxy.newProxyInstance(ISelectionProvider.class.getClassLoader(),
				new Class[] { ISelectionProvider.class },
				(p, m, a) -> m.getName().equals("getSelection") ? new StructuredSelection(parts) : null);
	}

	@Test
	public void theCasePropertiesAreOfferedForExactlyOneSelectedNavigationCase() {
		JSFFlowNavigationCaseEditPart casePart = new JSFFlowNavigationCaseEditPart();
		casePart.setModel(navCase);
		JSFFlowResourceEditPart pagePart = new JSFFlowResourceEditPart();
		pagePart.setModel(login);
		JSFPropertiesAction action = new JSFPropertiesAction(null);

		action.setSelectionProvider(selecting(casePart));
		assertEquals(true, action.isEnabled());
		action.setSelectionProvider(selecting(casePart, pagePart));
		assertEquals(false, action.isEnabled());
		action.setSelectionProvider(selecting(pagePart));
		assertEquals(false, action.isEnabled());
	}
}
