package com.privavik.eclipse.modeling.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowDiagram;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.requests.BendpointRequest;
import org.junit.Test;

/** Bendpoints the user adds, moves and removes on a hand-routed connection. */
public class ModelerConnectionBendpointEditPolicyTest {

	private final JSFFlowDiagram diagram = new JSFFlowDiagram(null, null, null);
	private final JSFFlowNavigationCase navCase = new JSFFlowNavigationCase(new JSFFlowResource(diagram, "/a.jsp"),
			new JSFFlowResource(diagram, "/b.jsp"), "next", null);
	private final ModelerConnectionBendpointEditPolicy policy = new ModelerConnectionBendpointEditPolicy();

	public ModelerConnectionBendpointEditPolicyTest() {
		AbstractConnectionEditPart part = new AbstractConnectionEditPart() {
			protected void createEditPolicies() {
			}
		};
		part.setModel(navCase);
		policy.setHost(part);
	}

	private Command command(String type, int index, int x, int y) {
		BendpointRequest request = new BendpointRequest();
		request.setType(type);
		request.setIndex(index);
		request.setLocation(new Point(x, y));
		request.setSource((AbstractConnectionEditPart) policy.getHost());
		return policy.getCommand(request);
	}

	private Point bend(int i) {
		return ((AbsoluteBendpoint) navCase.getBendpoints().get(i)).getLocation();
	}

	@Test
	public void bendpointsAreAddedMovedAndRemovedAndTheRouteBecomesTheUsersOwn() {
		command(RequestConstants.REQ_CREATE_BENDPOINT, 0, 40, 10).execute();
		command(RequestConstants.REQ_CREATE_BENDPOINT, 1, 40, 80).execute();
		assertTrue(navCase.getTouched());
		command(RequestConstants.REQ_MOVE_BENDPOINT, 0, 45, 15).execute();
		assertEquals(new Point(45, 15), bend(0));
		Command delete = command(RequestConstants.REQ_DELETE_BENDPOINT, 0, 0, 0);
		delete.execute();
		assertEquals(1, navCase.getBendpoints().size());
		assertEquals(new Point(40, 80), bend(0));

		delete.undo();
		assertEquals(2, navCase.getBendpoints().size());
		assertEquals(new Point(45, 15), bend(0));
	}

	@Test
	public void undoingTheFirstBendpointGivesTheRouteBackToTheLayout() {
		Command create = command(RequestConstants.REQ_CREATE_BENDPOINT, 0, 40, 10);
		create.execute();
		create.undo();
		assertTrue(navCase.getBendpoints().isEmpty());
		assertFalse(navCase.getTouched());
	}

	@Test
	public void aBendpointThatIsNotThereCannotBeMovedOrRemoved() {
		assertFalse(command(RequestConstants.REQ_MOVE_BENDPOINT, 0, 1, 1).canExecute());
		assertFalse(command(RequestConstants.REQ_DELETE_BENDPOINT, 0, 1, 1).canExecute());
		assertTrue(command(RequestConstants.REQ_CREATE_BENDPOINT, 0, 1, 1).canExecute());
		assertFalse(command(RequestConstants.REQ_CREATE_BENDPOINT, 1, 1, 1).canExecute());
	}
}
