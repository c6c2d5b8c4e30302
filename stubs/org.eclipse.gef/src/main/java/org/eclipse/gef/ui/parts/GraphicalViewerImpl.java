// Stand-in for GEF's org.eclipse.gef (served by no registry): a graphical viewer on a canvas inside a scrolled composite: the canvas is as large as the drawing, so its
// coordinates are the drawing's. It paints the root figure, marks the selection, selects on click (through the
// edit part's drag tracker), moves dragged nodes through their container's layout policy (snapped by its snap helper), deletes on Delete and
// shows hover feedback and the grid as the viewer's grid properties say; while the edit domain has a tool active (a palette's connection tool), the mouse goes to it.
package org.eclipse.gef.ui.parts;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editpolicies.SelectionHandlesEditPolicy;
import org.eclipse.gef.handles.AbstractHandle;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.requests.LocationRequest;
import org.eclipse.gef.tools.AbstractTool;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class GraphicalViewerImpl extends AbstractEditPartViewer implements GraphicalViewer {

	private FigureCanvas scrolled;
	private Canvas canvas;
	private boolean repaintPending;
	/** Set while the figures are laid out; a repaint asked for meanwhile is remembered in missedRepaint. */
	private boolean updating;
	private boolean missedRepaint;
	private EditPart pressed;
	private Point pressedAt;
	private boolean dragging;
	private EditPart hovered;
	private LocationRequest hoverRequest;

	public GraphicalViewerImpl() {
		setRootEditPart(new ScalableFreeformRootEditPart());
	}

	public Control createControl(Composite parent) {
		scrolled = new FigureCanvas(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		canvas = new Canvas(scrolled, SWT.DOUBLE_BUFFERED);
		canvas.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		scrolled.setContent(canvas);
		scrolled.addListener(SWT.Resize, e -> scheduleRepaint());
		canvas.addPaintListener(e -> paint(e.gc));
		MouseHandler handler = new MouseHandler();
		canvas.addMouseListener(handler);
		canvas.addMouseMoveListener(handler);
		canvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL)
					deleteSelection();
			}
		});
		setControl(canvas);
		hookRootFigure();
		return scrolled;
	}

	/** A root edit part set after the control was made (as an editor's configureGraphicalViewer does) is shown in it too. */
	public void setRootEditPart(RootEditPart root) {
		super.setRootEditPart(root);
		if (canvas != null) {
			hookRootFigure();
			scheduleRepaint();
		}
	}

	/** Lets the root figure ask for a new layout and repaint when a figure below it changes. */
	private void hookRootFigure() {
		IFigure root = getRootFigure();
		if (root instanceof Figure)
			((Figure) root).setUpdateHook(this::scheduleRepaint);
		refreshGridLayer();
	}

	/** The grid's visibility and spacing properties go to the root's grid layer. */
	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
		if (SnapToGrid.PROPERTY_GRID_VISIBLE.equals(key) || SnapToGrid.PROPERTY_GRID_SPACING.equals(key)) {
			refreshGridLayer();
			scheduleRepaint();
		}
	}

	private void refreshGridLayer() {
		IFigure grid = getRootEditPart() instanceof LayerManager
				? ((LayerManager) getRootEditPart()).getLayer(LayerConstants.GRID_LAYER) : null;
		if (!(grid instanceof GridLayer))
			return;
		Object visible = getProperty(SnapToGrid.PROPERTY_GRID_VISIBLE);
		if (visible != null)
			grid.setVisible(Boolean.TRUE.equals(visible));
		Object spacing = getProperty(SnapToGrid.PROPERTY_GRID_SPACING);
		if (spacing instanceof Dimension)
			((GridLayer) grid).setSpacing((Dimension) spacing);
	}

	protected IFigure getRootFigure() {
		return ((GraphicalEditPart) getRootEditPart()).getFigure();
	}

	/** The visible size of the viewer (the scrolled composite's client area). */
	public org.eclipse.swt.graphics.Rectangle getVisibleArea() {
		return scrolled == null ? new org.eclipse.swt.graphics.Rectangle(0, 0, 0, 0) : scrolled.getClientArea();
	}

	/** Asks for one repaint (and new layout) on the display thread. */
	public void scheduleRepaint() {
		if (updating) {
			missedRepaint = true;
			return;
		}
		if (canvas == null || canvas.isDisposed() || repaintPending)
			return;
		repaintPending = true;
		Display.getDefault().asyncExec(() -> {
			repaintPending = false;
			if (!canvas.isDisposed()) {
				updateSize();
				canvas.redraw();
			}
		});
	}

	/**
	 * Gives the root figure the drawing's size (its layout's preferred size: the contents and the visible area), lays it
	 * out, and again when the layout moved a figure past that size; the canvas takes that size.
	 */
	private void updateSize() {
		IFigure root = getRootFigure();
		if (!beginUpdate())
			return;
		try {
			for (int pass = 0; pass < 2; pass++) {
				Dimension extent = root.getPreferredSize();
				if (pass > 0 && extent.equals(root.getSize()))
					break;
				root.setBounds(new Rectangle(0, 0, extent.width, extent.height));
				root.invalidate();
				root.validate();
			}
		} finally {
			endUpdate();
		}
		Rectangle b = root.getBounds();
		org.eclipse.swt.graphics.Point size = canvas.getSize();
		if (size.x != b.width || size.y != b.height)
			canvas.setSize(Math.max(b.width, 1), Math.max(b.height, 1));
	}

	/**
	 * Starts a layout; false while one runs already (a layout that opens a dialog lets the display paint meanwhile: that
	 * paint shows the figures as they are and lays out nothing).
	 */
	private boolean beginUpdate() {
		if (updating)
			return false;
		updating = true;
		return true;
	}

	/** Ends a layout; a repaint asked for during it is scheduled now. */
	private void endUpdate() {
		updating = false;
		if (missedRepaint) {
			missedRepaint = false;
			scheduleRepaint();
		}
	}

	private void paint(GC gc) {
		IFigure root = getRootFigure();
		if (beginUpdate()) {
			try {
				root.validate();
				refreshHandles();
			} finally {
				endUpdate();
			}
		}
		SWTGraphics graphics = new SWTGraphics(gc);
		root.paint(graphics);
		gc.setLineWidth(2);
		gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		for (Object o : getSelectedEditParts()) {
			if (o instanceof GraphicalEditPart) {
				Rectangle r = ((GraphicalEditPart) o).getFigure().getBounds();
				gc.drawRectangle(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
			}
		}
		if (dragHandleFeedback != null) {
			gc.drawOval(dragHandleFeedback.x - 3, dragHandleFeedback.y - 3, 7, 7);
		}
		if (dragging && pressed instanceof GraphicalEditPart) {
			Rectangle r = ((GraphicalEditPart) pressed).getFigure().getBounds().getCopy();
			gc.setLineStyle(SWT.LINE_DASH);
			gc.drawRectangle(r.x + dragDelta.x, r.y + dragDelta.y, r.width, r.height);
			gc.setLineStyle(SWT.LINE_SOLID);
		}
		gc.setLineWidth(1);
	}

	private final Point dragDelta = new Point();
	/** Where a dragged handle is (drawn as a small circle). */
	private Point dragHandleFeedback;

	private static final String[] HANDLE_ROLES = { EditPolicy.CONNECTION_BENDPOINTS_ROLE, EditPolicy.CONNECTION_ENDPOINTS_ROLE, EditPolicy.PRIMARY_DRAG_ROLE,
			EditPolicy.SELECTION_FEEDBACK_ROLE };

	/** Moves the selection handles of the selected parts to where their figures are after the layout. */
	private void refreshHandles() {
		for (Object o : getSelectedEditParts())
			for (String role : HANDLE_ROLES) {
				EditPolicy policy = ((EditPart) o).getEditPolicy(role);
				if (policy instanceof SelectionHandlesEditPolicy)
					((SelectionHandlesEditPolicy) policy).refreshHandles();
			}
	}

	/** The handle (on the handle layer) at a point of the canvas, or null. */
	private AbstractHandle handleAt(int x, int y) {
		IFigure layer = ((LayerManager) getRootEditPart()).getLayer(LayerConstants.HANDLE_LAYER);
		if (layer == null)
			return null;
		for (IFigure f : layer.getChildren())
			if (f instanceof AbstractHandle && f.isVisible() && f.containsPoint(x, y))
				return (AbstractHandle) f;
		return null;
	}

	/** The edit part at a point of the canvas: the part of the deepest figure there, or the contents. */
	public EditPart findObjectAt(Point location) {
		IFigure f = getRootFigure().findFigureAt(location.x, location.y);
		while (f != null) {
			Object part = getVisualPartMap().get(f);
			if (part instanceof EditPart && part != getRootEditPart())
				return (EditPart) part;
			f = f.getParent();
		}
		return getContents();
	}

	private EditPart selectableAt(int x, int y) {
		EditPart part = findObjectAt(new Point(x, y));
		while (part != null && !part.isSelectable())
			part = part.getParent();
		return part;
	}

	private void deleteSelection() {
		List parts = getSelectedEditParts();
		GroupRequest request = new GroupRequest(RequestConstants.REQ_DELETE);
		request.setEditParts(parts);
		CompoundCommand command = new CompoundCommand();
		for (Object p : parts)
			command.add(((EditPart) p).getCommand(request));
		execute(command.isEmpty() ? null : command);
	}

	private void execute(Command command) {
		if (command != null && command.canExecute() && getEditDomain() != null)
			getEditDomain().getCommandStack().execute(command);
		scheduleRepaint();
	}

	public void reveal(EditPart part) {
		if (part instanceof GraphicalEditPart && scrolled != null) {
			Rectangle r = ((GraphicalEditPart) part).getFigure().getBounds();
			scrolled.setOrigin(Math.max(0, r.x - 20), Math.max(0, r.y - 20));
		}
	}

	protected void fireSelectionChanged() {
		super.fireSelectionChanged();
		if (canvas != null && !canvas.isDisposed())
			canvas.redraw();
	}

	/** The move of a dragged part, so that its figure's top left lands where the container's snap helper (if any) puts it. */
	private Point snappedDelta(ChangeBoundsRequest request, EditPart part, EditPart container, Point delta) {
		Object helper = container == null ? null : container.getAdapter(SnapToHelper.class);
		if (!(helper instanceof SnapToHelper) || !(part instanceof GraphicalEditPart))
			return delta;
		Point from = ((GraphicalEditPart) part).getFigure().getBounds().getLocation();
		PrecisionPoint result = new PrecisionPoint();
		((SnapToHelper) helper).snapPoint(request, SnapToHelper.HORIZONTAL | SnapToHelper.VERTICAL,
				new PrecisionPoint(from.x + delta.x, from.y + delta.y), result);
		return new Point(result.x - from.x, result.y - from.y);
	}

	/** The tool the edit domain has active (a palette's connection tool), or null for the default handling. */
	private AbstractTool activeTool() {
		Object tool = getEditDomain() == null ? null : getEditDomain().getActiveTool();
		return tool instanceof AbstractTool ? (AbstractTool) tool : null;
	}

	private class MouseHandler implements MouseListener, MouseMoveListener {

		/** The drag tracker of the handle being dragged. */
		private AbstractTool handleTool;

		public void mouseDown(MouseEvent e) {
			canvas.setFocus();
			if (hovered != null && hoverRequest != null)
				hovered.eraseTargetFeedback(hoverRequest);
			hovered = null;
			hoverRequest = null;
			AbstractTool tool = activeTool();
			if (tool != null) {
				tool.mouseDown(e, GraphicalViewerImpl.this);
				scheduleRepaint();
				return;
			}
			if (e.button != 1)
				return;
			AbstractHandle handle = handleAt(e.x, e.y);
			if (handle != null && handle.getDragTracker() instanceof AbstractTool) {
				handleTool = (AbstractTool) handle.getDragTracker();
				handleTool.activate();
				handleTool.mouseDown(e, GraphicalViewerImpl.this);
				return;
			}
			pressed = selectableAt(e.x, e.y);
			pressedAt = new Point(e.x, e.y);
			dragging = false;
		}

		public void mouseMove(MouseEvent e) {
			AbstractTool tool = activeTool();
			if (tool != null) {
				if ((e.stateMask & SWT.BUTTON1) != 0)
					tool.mouseDrag(e, GraphicalViewerImpl.this);
				else
					tool.mouseMove(e, GraphicalViewerImpl.this);
				scheduleRepaint();
				return;
			}
			if (handleTool != null) {
				if ((e.stateMask & SWT.BUTTON1) != 0) {
					handleTool.mouseDrag(e, GraphicalViewerImpl.this);
					dragHandleFeedback = new Point(e.x, e.y);
					canvas.redraw();
				}
				return;
			}
			if (pressed != null && (e.stateMask & SWT.BUTTON1) != 0) {
				if (!(pressed instanceof ConnectionEditPart) && pressed != getContents()
						&& (Math.abs(e.x - pressedAt.x) > 3 || Math.abs(e.y - pressedAt.y) > 3))
					dragging = true;
				dragDelta.setLocation(e.x - pressedAt.x, e.y - pressedAt.y);
				if (dragging)
					canvas.redraw();
				return;
			}
			EditPart over = selectableAt(e.x, e.y);
			if (over != hovered) {
				if (hovered != null && hoverRequest != null)
					hovered.eraseTargetFeedback(hoverRequest);
				hovered = over;
				hoverRequest = null;
			}
			if (hovered != null && hovered != getContents()) {
				hoverRequest = new LocationRequest(RequestConstants.REQ_SELECTION_HOVER);
				hoverRequest.setLocation(new Point(e.x, e.y));
				if (hovered.getTargetEditPart(hoverRequest) == hovered)
					hovered.showTargetFeedback(hoverRequest);
			}
		}

		public void mouseUp(MouseEvent e) {
			AbstractTool active = activeTool();
			if (active != null) {
				active.mouseUp(e, GraphicalViewerImpl.this);
				scheduleRepaint();
				return;
			}
			if (e.button == 1 && handleTool != null) {
				AbstractTool tool = handleTool;
				handleTool = null;
				dragHandleFeedback = null;
				tool.mouseUp(e, GraphicalViewerImpl.this);
				tool.deactivate();
				scheduleRepaint();
				return;
			}
			if (e.button != 1 || pressed == null)
				return;
			EditPart part = pressed;
			pressed = null;
			if (dragging) {
				dragging = false;
				if (!getSelectedEditParts().contains(part))
					select(part);
				ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_MOVE_CHILDREN);
				request.setEditParts(getSelectedEditParts());
				request.setLocation(new Point(e.x, e.y));
				EditPart container = part.getParent();
				request.setMoveDelta(snappedDelta(request, part, container, new Point(e.x - pressedAt.x, e.y - pressedAt.y)));
				execute(container == null ? null : container.getCommand(request));
				return;
			}
			if (part == getContents()) {
				deselectAll();
				return;
			}
			DragTracker tracker = part.getDragTracker(new Request(RequestConstants.REQ_SELECTION));
			if (tracker instanceof AbstractTool) {
				AbstractTool tool = (AbstractTool) tracker;
				tool.activate();
				tool.mouseDown(e, GraphicalViewerImpl.this);
				tool.mouseUp(e, GraphicalViewerImpl.this);
				tool.deactivate();
			} else {
				select(part);
			}
		}

		public void mouseDoubleClick(MouseEvent e) {
			EditPart part = selectableAt(e.x, e.y);
			if (part != null)
				part.performRequest(new Request(RequestConstants.REQ_OPEN));
		}
	}
}
