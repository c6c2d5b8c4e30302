package com.privavik.eclipse.erdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.part.BendpointGridSnapCreationHandle;
import com.privavik.eclipse.erdesigner.part.BendpointGridSnapMoveHandle;
import com.privavik.eclipse.sqlexplorer.TestDatabases;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.handles.AbstractHandle;
import org.eclipse.gef.tools.AbstractTool;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The ER designer's canvas: a .mer diagram shown the way the editor sets up its viewer is laid
 * out and painted (tables, relationships routed between them); a manually routed relationship gets
 * bendpoint handles whose drags move its points, undoably.
 */
public class ERDesignerCanvasTest {

	private static final String MER = "<ERDiagram version=\"1.1\"><Connection session=\"s\" database=\"d\"/><Tables>"
			+ "<Table name=\"customer\"><Drawing expanded=\"true\"/><Columns>"
			+ "<Column name=\"id\" primary_key=\"true\" foreign_key=\"false\" required=\"true\" unique=\"true\"><Data type=\"int4\"/></Column>"
			+ "</Columns></Table>"
			+ "<Table name=\"orders\"><Drawing expanded=\"true\"/><Columns>"
			+ "<Column name=\"id\" primary_key=\"true\" foreign_key=\"false\" required=\"true\" unique=\"true\"><Data type=\"int4\"/></Column>"
			+ "<Column name=\"customer\" primary_key=\"false\" foreign_key=\"true\" required=\"false\" unique=\"false\"><Data type=\"int4\"/></Column>"
			+ "</Columns></Table></Tables><Relationships>"
			+ "<Relationship name=\"orders_customer\"><Details primary_table=\"customer\" foreign_table=\"orders\">"
			+ "<PrimaryKeys><ColumnName name=\"id\"/></PrimaryKeys><ForeignKeys><ColumnName name=\"customer\"/></ForeignKeys></Details>"
			+ "<Drawing routingType=\"0\"/></Relationship></Relationships></ERDiagram>";

	/** The editor with its viewer made on a shell, as its createPartControl does (no workbench site here). */
	static class ShownEditor extends ERDesignerEditor {
		void show(ERDiagram diagram, Shell shell) throws Exception {
			Field field = ERDesignerEditor.class.getDeclaredField("diagram");
			field.setAccessible(true);
			field.set(this, diagram);
			diagram.setEditor(this);
			GraphicalViewer viewer = new ScrollingGraphicalViewer();
			viewer.createControl(shell);
			setGraphicalViewer(viewer);
			configureGraphicalViewer();
			initializeGraphicalViewer();
		}

		boolean canUndo() {
			return getCommandStack().canUndo();
		}

		void undo() {
			getCommandStack().undo();
		}

		org.eclipse.jface.action.IAction action(String id) {
			return getActionRegistry().getAction(id);
		}
	}

	private Shell shell;
	private File mer;
	private ERDiagram diagram;
	private ShownEditor editor;

	@Before
	public void open() throws Exception {
		TestDatabases.plugin();
		mer = File.createTempFile("canvas", ".mer");
		Files.write(mer.toPath(), MER.getBytes("UTF-8"));
		diagram = new ERDiagram(mer);
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(800, 600);
		editor = new ShownEditor();
		editor.show(diagram, shell);
		shell.open();
		settle();
	}

	@After
	public void close() {
		shell.dispose();
		mer.delete();
	}

	private static void settle() {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			while (display.readAndDispatch()) {
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private IFigure layer(Object key) {
		return ((LayerManager) editor.getGraphicalViewer().getRootEditPart()).getLayer(key);
	}

	private IFigure tableFigure(String name) {
		return ((GraphicalEditPart) editor.getGraphicalViewer().getEditPartRegistry().get(diagram.getTableNode(name))).getFigure();
	}

	private ERRelationship relationship() {
		return (ERRelationship) diagram.getTableNode("orders").getOutgoingTransitions().get(0);
	}

	private static MouseEvent mouse(Control control, int x, int y, int stateMask) {
		Event e = new Event();
		e.widget = control;
		e.button = 1;
		e.x = x;
		e.y = y;
		e.stateMask = stateMask;
		return new MouseEvent(e);
	}

	/** Drags a handle by dx, dy through its tracker, as the viewer does for a mouse drag. */
	private void drag(AbstractHandle handle, int dx, int dy) {
		Point from = handle.getBounds().getCenter();
		Control canvas = editor.getGraphicalViewer().getControl();
		AbstractTool tool = (AbstractTool) handle.getDragTracker();
		tool.activate();
		tool.mouseDown(mouse(canvas, from.x, from.y, 0), editor.getGraphicalViewer());
		tool.mouseDrag(mouse(canvas, from.x + dx, from.y + dy, SWT.BUTTON1), editor.getGraphicalViewer());
		tool.mouseUp(mouse(canvas, from.x + dx, from.y + dy, SWT.BUTTON1), editor.getGraphicalViewer());
		tool.deactivate();
	}

	/** The handles of the given type on the handle layer, in order. */
	private List<AbstractHandle> handles(Class<?> type) {
		List<AbstractHandle> list = new ArrayList<AbstractHandle>();
		for (IFigure f : layer(LayerConstants.HANDLE_LAYER).getChildren())
			if (type.isInstance(f))
				list.add((AbstractHandle) f);
		return list;
	}

	private EditPart selectManuallyRouted() {
		ERRelationship reln = relationship();
		EditPart part = (EditPart) editor.getGraphicalViewer().getEditPartRegistry().get(reln);
		editor.getGraphicalViewer().select(part);
		reln.setRoutingType(ERRelationship.MANUAL_ROUTING);
		settle();
		return part;
	}

	@Test
	public void diagramIsLaidOutAndPaintedOnTheCanvas() {
		Control canvas = editor.getGraphicalViewer().getControl();
		Rectangle customer = tableFigure("customer").getBounds();
		Rectangle orders = tableFigure("orders").getBounds();
		assertTrue(customer.width > 0 && customer.height > 0 && orders.width > 0);
		assertTrue(!customer.intersects(orders));
		assertTrue(canvas.getSize().x >= orders.right() && canvas.getSize().y >= orders.bottom());

		List connections = layer(LayerConstants.CONNECTION_LAYER).getChildren();
		assertEquals(1, connections.size());
		PolylineConnection line = (PolylineConnection) connections.get(0);
		assertTrue(line.getPoints().size() >= 2);
		// the foreign key table's side to the primary key table's side
		assertTrue(orders.getCopy().expand(1, 1).contains(line.getPoints().getFirstPoint()));
		assertTrue(customer.getCopy().expand(1, 1).contains(line.getPoints().getLastPoint()));

		Rectangle title = tableFigure("customer").getChildren().get(0).getBounds();
		Image image = new Image(canvas.getDisplay(), canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(canvas);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		RGB painted = image.getImageData().palette.getRGB(image.getImageData().getPixel(title.right() - 3, title.y + 2));
		image.dispose();
		assertEquals(ERDConstants.TITLE_COLOR.getRGB(), painted);
	}

	@Test
	public void aRelationshipWithoutBendpointsRunsBetweenItsTables() {
		relationship().setTouched(true); // as read from an empty Bendpoints element
		((EditPart) editor.getGraphicalViewer().getEditPartRegistry().get(relationship())).refresh();
		settle();
		PolylineConnection line = (PolylineConnection) layer(LayerConstants.CONNECTION_LAYER).getChildren().get(0);
		assertTrue(tableFigure("orders").getBounds().getCopy().expand(1, 1).contains(line.getPoints().getFirstPoint()));
		assertTrue(tableFigure("customer").getBounds().getCopy().expand(1, 1).contains(line.getPoints().getLastPoint()));
	}

	@Test
	public void manualRoutingGivesBendpointHandlesThatMoveThePointsUndoably() {
		ERRelationship reln = relationship();
		EditPart part = (EditPart) editor.getGraphicalViewer().getEditPartRegistry().get(reln);
		assertNull(part.getEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE));
		editor.getGraphicalViewer().select(part);
		assertTrue(layer(LayerConstants.HANDLE_LAYER).getChildren().isEmpty());

		List routed = new ArrayList();
		PolylineConnection line = (PolylineConnection) ((GraphicalEditPart) part).getFigure();
		for (int i = 0; i < line.getPoints().size(); i++)
			routed.add(line.getPoints().getPoint(i).getCopy());
		reln.setRoutingType(ERRelationship.MANUAL_ROUTING);
		// the line keeps the path the router gave it, now as its own bendpoints
		assertTrue(reln.getTouched());
		assertEquals(routed.size(), reln.getBendpoints().size());
		for (int i = 0; i < routed.size(); i++)
			assertEquals(routed.get(i), ((AbsoluteBendpoint) reln.getBendpoints().get(i)).getLocation());
		settle();
		assertEquals(routed.size() - 1, handles(BendpointGridSnapCreationHandle.class).size());
		assertEquals(routed.size() - 2, handles(BendpointGridSnapMoveHandle.class).size());

		Point before = ((AbsoluteBendpoint) reln.getBendpoints().get(1)).getLocation();
		drag(handles(BendpointGridSnapMoveHandle.class).get(0), 40, 90);
		assertEquals(before.getTranslated(40, 90), ((AbsoluteBendpoint) reln.getBendpoints().get(1)).getLocation());
		settle();
		assertEquals(before.getTranslated(40, 90), line.getPoints().getPoint(1));

		assertTrue(editor.canUndo());
		editor.undo();
		assertEquals(before, ((AbsoluteBendpoint) reln.getBendpoints().get(1)).getLocation());

		reln.setRoutingType(ERRelationship.MANHATTAN_ROUTING);
		assertNull(part.getEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE));
		assertTrue(layer(LayerConstants.HANDLE_LAYER).getChildren().isEmpty());
	}

	@Test
	public void aPointMadeOnASegmentIsInsertedThereOnTheGridWhenSnapIsOn() {
		selectManuallyRouted();
		ERRelationship reln = relationship();
		int points = reln.getBendpoints().size();
		editor.action(com.privavik.eclipse.erdesigner.actions.ToggleSnapToGridAction.ID).run();
		assertTrue(diagram.getSnapOn());
		org.eclipse.draw2d.geometry.Dimension grid = (org.eclipse.draw2d.geometry.Dimension) editor.getGraphicalViewer()
				.getProperty(org.eclipse.gef.SnapToGrid.PROPERTY_GRID_SPACING);

		// the middle of the first segment, dragged off the grid
		AbstractHandle first = handles(BendpointGridSnapCreationHandle.class).get(0);
		Point target = first.getBounds().getCenter().getTranslated(17, 53);
		drag(first, 17, 53);
		assertEquals(points + 1, reln.getBendpoints().size());
		Point made = ((AbsoluteBendpoint) reln.getBendpoints().get(1)).getLocation();
		assertEquals(Math.round(target.x / (double) grid.width) * grid.width, made.x);
		assertEquals(Math.round(target.y / (double) grid.height) * grid.height, made.y);
		settle();
		// the new point has its own move handle
		assertEquals(points - 1, handles(BendpointGridSnapMoveHandle.class).size());

		editor.undo();
		assertEquals(points, reln.getBendpoints().size());
	}
}
