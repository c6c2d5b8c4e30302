/*
 * Transforms a floating selection interactively. A drag start floats the selection (a copy when
 * Alt is held), registers a TransformTask as the document's pending task, and picks a mode from
 * the grab handle under the pointer. Each drag event builds a fresh transform from the press point
 * and the current point in image space, then combines it with the transform captured at drag
 * start. Deactivating the tool asks the document to perform the pending task. Mouse moves set a
 * cursor matching the handle under the pointer, and paint draws the handles.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.GrabHandle;
import com.jhlabs.ie.ImageTask;
import com.jhlabs.ie.ImageTool;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.ImageUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.text.NumberFormat;

public class ArrowTool extends ImageTool {
	/**
	 * The layer transform captured at drag start; doDrag always combines with this, not the
	 * current transform, so the result depends only on the total pointer offset.
	 */
	private AffineTransform originalTransform;
	private static int TRANSLATE = 1;
	private static int ROTATE = 2;
	private static int SHEAR = 3;
	private static int REFLECT = 4;
	private static int SCALE = 5;
	private int mode = TRANSLATE;
	/**
	 * Handle index from GrabHandle.findHandle; doStartDrag treats 15 as the body (move) and 0 as
	 * rotate.
	 */
	private int handle;
	/**
	 * Centre of the layer bounds mapped through originalTransform, in image coordinates; the pivot
	 * for rotate, shear and reflect.
	 */
	private Point2D.Double center;
	/**
	 * Angle from centre to press point, subtracted in getRotation so rotation starts at zero.
	 */
	private double startAngle;
	private NumberFormat format = NumberFormat.getInstance();
	private TransformTask task;

	class TransformTask extends ImageTask {
		public TransformTask(Composition composition) {
			super(composition);
		}

		public void doTask() {
			Composition composition = getComposition();

			super.doTask();
			Layer layer = composition.getFloatingLayer();
			if (layer != null) {
				int w = layer.getWidth();
				int h = layer.getHeight();
				AffineTransform transform = layer.getTransform();
				if (transform != null) {
					// Corners (0,0),(w,0),(0,h),(w,h) as x,y pairs, mapped in one call; growing a
					// rectangle through all four covers the layer even when rotated. E.g. w=10,
					// h=20 under a 90° rotation about the origin gives corners
					// (0,0),(0,10),(-20,0),(-20,10), so r is x=-20, y=0, 20×10.
					float[] s = new float[] { 0, 0, w, 0, 0, h, w, h };
					float[] t = new float[8];
					transform.transform(s, 0, t, 0, 4);
					Rectangle r = new Rectangle((int) t[0], (int) t[1], 0, 0);
					r.add((int) t[2], (int) t[3]);
					r.add((int) t[4], (int) t[5]);
					r.add((int) t[6], (int) t[7]);
					touchRectangle(r);
				}
			}

			composition.startUpdate();
			composition.dropFloatingSelection();
			composition.endUpdate();
		}

		public String getPresentationName() {
			return "Move"; //$NON-NLS-1$
		}

	}

	public ArrowTool() {
		format.setMinimumFractionDigits(2);
	}

	public boolean usesFloatingSelection() {
		return true;
	}

	/**
	 * Without Alt the source area (selected bounds, or the whole active layer) is touched before
	 * floating, because a move vacates it. A copy leaves it untouched.
	 */
	public boolean doStartDrag() {
		Composition composition = getComposition();
		Layer layer = composition.getFloatingLayer();
		if (layer == null) {
			boolean copy = event.isAltDown();
			CompositionDocument document = view.getDocument();
			task = new TransformTask(composition);
			document.setPendingTask(task);
			if (!copy) {
				Rectangle r = composition.getSelectedBounds();
				if (r == null)
					r = composition.getActiveLayer().getBounds();
				task.touchRectangle(r);
			}
			composition.floatSelection(copy);
			layer = composition.getFloatingLayer();
		}
		if (layer != null) {
			AffineTransform viewTransform = view.getViewTransform();
			originalTransform = layer.getTransform();
			if (originalTransform == null)
				originalTransform = new AffineTransform();
			// Hit test in view coordinates with an 8-pixel tolerance, using the pre-drag
			// transform.
			handle = GrabHandle.findHandle(startX, startY, layer.getBounds(), originalTransform, viewTransform, 8);
			// 15 means move and 0 means rotate. Any other value scales, or shears when Meta is
			// held.
			if (handle == 15)
				mode = TRANSLATE;
			else if (handle == 0)
				mode = ROTATE;
			else if (event.isMetaDown())
				mode = SHEAR;
			else
				mode = SCALE;
			Rectangle2D r = layer.getBounds();
			center = new Point2D.Double(r.getCenterX(), r.getCenterY());
			originalTransform.transform(center, center);

			// Press point to image coordinates; if the view transform is not invertible it stays
			// in view coordinates.
			Point2D.Double sxy = new Point2D.Double(startX, startY);
			try {
				viewTransform.inverseTransform(sxy, sxy);
			} catch (NoninvertibleTransformException e) {
			}
			startAngle = Math.atan2(sxy.y - center.y, sxy.x - center.x);
		}

		return true;
	}

	public void doDrag(boolean erase) {
		Composition composition = getComposition();
		Layer layer = composition.getFloatingLayer();
		if (layer == null)
			return; // no selection

		AffineTransform transform = layer.getTransform();

		// Both points are recomputed from startX/startY on every event, so the transform reflects
		// the whole drag.
		Point2D.Double cxy = new Point2D.Double(currX, currY);
		Point2D.Double sxy = new Point2D.Double(startX, startY);
		try {
			AffineTransform viewTransform = view.getViewTransform();
			viewTransform.inverseTransform(cxy, cxy);
			viewTransform.inverseTransform(sxy, sxy);
		} catch (NoninvertibleTransformException e) {
		}
		// For scaling, the points go further into the layer's untransformed space so the handle
		// moves along the layer's own axes.
		if (mode == SCALE) {
			try {
				originalTransform.inverseTransform(cxy, cxy);
				originalTransform.inverseTransform(sxy, sxy);
			} catch (NoninvertibleTransformException e) {
			}
			Rectangle r = layer.getBounds();
			Rectangle2D nr = new Rectangle2D.Double(r.x, r.y, r.width, r.height);
			GrabHandle.moveHandle(handle, cxy.getX() - sxy.getX(), cxy.getY() - sxy.getY(), nr);
			// The opposite handle stays fixed and is the anchor. E.g. width 100 with the right
			// handle dragged +50 gives nr width 150 and sx=1.5 about the left edge.
			Point2D start = GrabHandle.getHandle(GrabHandle.oppositeHandle(handle), nr);

			double sx = nr.getWidth() / r.width;
			double sy = nr.getHeight() / r.height;
			// Shift makes scaling uniform, using the larger factor.
			if (event.isShiftDown())
				sx = sy = Math.max(sx, sy);
			transform = new AffineTransform();
			transform.translate(start.getX(), start.getY());
			transform.scale(sx, sy);
			transform.translate(-start.getX(), -start.getY());
		} else if (mode == ROTATE)
			transform = getRotation(center, cxy);
		else if (mode == SHEAR)
			transform = getShear(center, cxy);
		else if (mode == REFLECT)
			transform = getReflection(center, cxy);
		else
			transform = getTranslation(sxy, cxy);

		// The scale is built in layer-local space, so preConcatenate applies it before
		// originalTransform. Other modes are built in image space and concatenate applies
		// originalTransform first.
		if (mode == SCALE)
			transform.preConcatenate(originalTransform);
		else
			transform.concatenate(originalTransform);
		layer.setTransform(transform);
		composition.startUpdate();
		composition.updateAll();
		composition.endUpdate();
		view.repaint();
	}

	/**
	 * Only the tool's reference to the task is cleared; the task was already handed to
	 * setPendingTask.
	 */
	public void doEndDrag() {
		originalTransform = null;
		task = null;
	}

	/**
	 * Red handles frame a floating layer under its transform (identity if none). Otherwise orange
	 * handles frame the selection, falling back to bounds computed from the active layer's image.
	 */
	public void paint(Graphics2D g) {
		Composition composition = getComposition();
		if (composition.hasFloatingSelection()) {
			Layer layer = composition.getFloatingLayer();
			Rectangle r = layer.getBounds();
			g.setColor(Color.red);
			AffineTransform t = layer.getTransform();
			if (t != null)
				GrabHandle.drawHandles(g, r, t, view.getViewTransform(), 8);
			else
				GrabHandle.drawHandles(g, r, new AffineTransform(), view.getViewTransform(), 8);

		} else {
			Rectangle r = composition.getSelectedBounds();
			if (r == null)
				r = ImageUtils.getSelectedBounds(composition.getActiveLayer().getImage());
			if (r != null) {
				g.setColor(Color.orange);
				GrabHandle.drawHandles(g, r, new AffineTransform(), view.getViewTransform(), 8);
			}
		}
	}

	/**
	 * tx and ty are start minus end, so the translation negates them. E.g. start (10,10), end
	 * (40,20) gives tx=-30, ty=-10 and a move of (30,10). With Shift |tx|>|ty|, so ty becomes 0
	 * and only the dominant axis moves.
	 */
	protected AffineTransform getTranslation(Point2D.Double start, Point2D.Double end) {
		double tx = start.x - end.x;
		double ty = start.y - end.y;
		if (event.isShiftDown()) {
			if (Math.abs(tx) > Math.abs(ty))
				ty = 0;
			else
				tx = 0;
		}
		view.showMessage(MessageFormat.format(Messages.getString("ArrowTool_DistanceX_Y"), //$NON-NLS-1$
				new Double(tx), new Double(ty)));
		AffineTransform t = new AffineTransform();
		t.setToTranslation(-tx, -ty);
		return t;
	}

	/**
	 * Each 64 view pixels of horizontal drag adds 1 to sx, and upward drag raises sy. Without
	 * Shift both take the larger, e.g. +32 in x and 0 in y gives 1.5 for both. Scaling is about
	 * start.
	 */
	protected AffineTransform getScale(Point2D.Double start, Point2D.Double end) {
		double sx = 1.0 + (currX - startX) / 64.0;
		double sy = 1.0 - (currY - startY) / 64.0;
		if (!event.isShiftDown())
			sx = sy = Math.max(sx, sy);
		view.showMessage(MessageFormat.format(Messages.getString("ArrowTool_ScaleX_Y"), new Double(sx), new Double(sy))); //$NON-NLS-1$
		AffineTransform t = new AffineTransform();
		t.translate(start.x, start.y);
		t.scale(sx, sy);
		t.translate(-start.x, -start.y);
		return t;
	}

	protected AffineTransform getRotation(Point2D.Double start, Point2D.Double end) {
		double tx = end.x - start.x;
		double ty = end.y - start.y;
		double angle = Math.atan2(ty, tx);
		angle -= startAngle;
		if (event.isShiftDown()) {
			// Snaps to 24 steps per turn (15°). E.g. 0.3 rad → 0.3·24/2π ≈ 1.15 → 1 → 15°.
			angle = 6.0 * angle * 4 / (Math.PI * 2);
			angle = Math.round(angle);
			angle = Math.PI * 2 * angle / (6 * 4);
		}
		view.showMessage(MessageFormat
				.format(Messages.getString("ArrowTool_Angle"), format.format(Math.toDegrees(-angle)))); //$NON-NLS-1$
		return AffineTransform.getRotateInstance(angle, start.x, start.y);
	}

	protected AffineTransform getShear(Point2D.Double start, Point2D.Double end) {
		// Shear factors are view-pixel drag offsets divided by 64, with upward drag giving
		// positive sy. With Shift one factor is set to zero (sy on a tie).
		double sx = (currX - startX) / 64.0;
		double sy = -(currY - startY) / 64.0;
		if (event.isShiftDown()) {
			if (Math.abs(sx) > Math.abs(sy))
				sx = 0;
			else
				sy = 0;
		}
		view.showMessage(MessageFormat.format(Messages.getString("ArrowTool_ScaleX_Y"), new Double(sx), new Double(sy))); //$NON-NLS-1$
		AffineTransform t = new AffineTransform();
		t.translate(start.x, start.y);
		// The matrix maps x' = x + sx·y and y' = sy·x + y. It sits between translations so the
		// pivot stays fixed, e.g. sx=0.5 moves a point 10 below the pivot 5 to the right.
		t.concatenate(new AffineTransform(1, sy, sx, 1, 0, 0));
		t.translate(-start.x, -start.y);
		return t;
	}

	protected AffineTransform getReflection(Point2D.Double start, Point2D.Double end) {
		double tx = start.x - end.x;
		double ty = start.y - end.y;
		// Angle of the drag vector with y negated. With Shift it snaps to eighths of a turn (45°).
		double angle = Math.atan2(-ty, tx);
		if (event.isShiftDown()) {
			angle = 8.0 * angle / (Math.PI * 2);
			angle = Math.round(angle);
			angle = Math.PI * 2 * angle / 8;
		}
		view.showMessage(MessageFormat.format(Messages.getString("ArrowTool_Angle"), new Double(Math.toDegrees(angle)))); //$NON-NLS-1$
		// Points are moved to the pivot, rotated, mirrored in x, then moved back.
		AffineTransform t = new AffineTransform();
		t.translate(start.x, start.y);
		t.scale(-1, 1);
		t.rotate(angle);
		t.translate(-start.x, -start.y);
		return t;
	}

	public boolean needsMouseMovedEvents() {
		return true;
	}

	public void mouseMoved(MouseEvent e) {
		if (view == null)
			return;
		int x = e.getX();
		int y = e.getY();

		Composition composition = getComposition();
		Rectangle bounds = null;
		AffineTransform viewTransform = view.getViewTransform();
		AffineTransform originalTransform = null;
		Layer layer = composition.getFloatingLayer();
		// With no floating layer, hit-testing uses the selection bounds with an identity
		// transform. Without a selection the cursor is left alone.
		if (layer == null) {
			bounds = composition.getSelectedBounds();
			if (bounds == null)
				return; // no selection exists
		} else {
			originalTransform = layer.getTransform();
			bounds = layer.getBounds();
		}
		if (originalTransform == null)
			originalTransform = new AffineTransform();

		int handle = GrabHandle.findHandle(x, y, bounds, originalTransform, viewTransform, 8);
		// map the grab handle under the mouse to a matching cursor
		int cid = -1;
		switch (handle) {
		case 0:
			cid = Cursor.DEFAULT_CURSOR;
			break;
		case 1:
			cid = Cursor.W_RESIZE_CURSOR;
			break;
		case 2:
			cid = Cursor.E_RESIZE_CURSOR;
			break;
		case 4:
			cid = Cursor.N_RESIZE_CURSOR;
			break;
		case 5:
			cid = Cursor.NW_RESIZE_CURSOR;
			break;
		case 6:
			cid = Cursor.NE_RESIZE_CURSOR;
			break;
		case 8:
			cid = Cursor.S_RESIZE_CURSOR;
			break;
		case 9:
			cid = Cursor.SW_RESIZE_CURSOR;
			break;
		case 10:
			cid = Cursor.SE_RESIZE_CURSOR;
			break;
		case 15:
			cid = Cursor.MOVE_CURSOR;
			break;
		}

		// Handle values without a case keep the current cursor.
		if (cid != -1)
			view.setCursor(Cursor.getPredefinedCursor(cid));
	}

	public void setActive(boolean active) {
		super.setActive(active);
		// On deactivation the document performs its pending task. For a drag started here that is
		// the TransformTask, which touches the transformed area and drops the floating selection.
		if (!active) {
			CompositionDocument document = view.getDocument();
			if (document != null)
				document.performPendingTask();
		}
	}

	public String getToolTipText() {
		return Messages.getString("ArrowTool_Transform_Selection_Tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages.getString("ArrowTool_help_Transform_Selection_Tool"); //$NON-NLS-1$
	}
}
