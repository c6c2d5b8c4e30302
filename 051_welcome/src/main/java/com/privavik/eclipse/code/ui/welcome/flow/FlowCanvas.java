package com.privavik.eclipse.code.ui.welcome.flow;

import com.privavik.eclipse.code.ui.welcome.flow.model.Point3D;
import com.privavik.eclipse.code.ui.welcome.flow.model.RotationMatrix;
import com.privavik.eclipse.code.ui.welcome.flow.model.Scene;
import com.privavik.eclipse.code.ui.welcome.flow.model.Shape;
import com.privavik.eclipse.code.ui.welcome.flow.model.ShapeEvent;
import com.privavik.eclipse.code.ui.welcome.flow.model.ShapeListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Cover flow of the configuration's shapes: the centre shape faces the viewer, the others stand
 * turned and pushed back on both sides. A click on a side shape, the arrow keys, the mouse wheel
 * or a drag move another shape to the centre (animated), and the shape listeners hear of each new
 * centre shape. An overlay (icon, title, description) sits in the bottom left corner; clicking it
 * runs its action.
 */
public class FlowCanvas extends Canvas {

	private static final double CAMERA_DISTANCE = 1.6;
	private static final double HORIZON = 0.66;
	private static final double SIDE_ANGLE = Math.toRadians(60);
	private static final double EASING = 0.35;
	private static final int OVERLAY_MARGIN = 8;

	private final Configuration config;
	private final List<ShapeListener> listeners = new ArrayList<>();
	/** The centre position shown now (fractional while moving). */
	private double position;
	/** Index of the centre shape the flow is moving to. */
	private int target;
	private boolean animating;
	private boolean rapid;
	/** Shapes in the order they were last painted (nearest last), and the scale they were drawn at. */
	private Shape[] paintOrder = new Shape[0];
	private double paintScale = 1;

	private int dragStartX = -1;
	private int lastX;
	private int lastDragDx;
	private double dragStartPosition;
	private boolean dragged;

	private Image overlayIcon;
	private String overlayTitle;
	private String overlayDescription;
	private Runnable overlayAction;
	private Rectangle overlayBounds;

	public FlowCanvas(Composite parent, Configuration config) {
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		this.config = config;
		target = config.shapes.length / 2;
		position = target;
		addPaintListener(e -> paint(e.gc));
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.MouseMove, this::mouseMove);
		addListener(SWT.MouseUp, this::mouseUp);
		addListener(SWT.MouseVerticalWheel, e -> moveTo(target - Integer.signum(e.count)));
		addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ARROW_LEFT) {
				moveTo(target - 1);
			} else if (e.keyCode == SWT.ARROW_RIGHT) {
				moveTo(target + 1);
			}
		});
		// keep Return and the arrows for this control's key listeners
		addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ARROW_NEXT
					|| e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
				e.doit = false;
			}
		});
		addDisposeListener(e -> {
			if (overlayIcon != null) {
				overlayIcon.dispose();
			}
		});
	}

	public void addShapeListener(ShapeListener listener) {
		listeners.add(listener);
	}

	public Shape getCenterShape() {
		return config.shapes.length == 0 ? null : config.shapes[target];
	}

	/** The nearest shape painted at the point, or null. */
	public Shape getShapeAt(Point point) {
		Point3D p = new Point3D(point.x * paintScale, point.y * paintScale, 0);
		for (int i = paintOrder.length - 1; i >= 0; i--) {
			if (paintOrder[i].contains(p)) {
				return paintOrder[i];
			}
		}
		return null;
	}

	/**
	 * Replaces the overlay; the canvas owns the icon from now on and disposes it when it is
	 * replaced. A null action makes the overlay inert.
	 */
	public void setOverlay(Image icon, String title, String description, Runnable action) {
		if (overlayIcon != null && overlayIcon != icon) {
			overlayIcon.dispose();
		}
		if (isDisposed()) {
			// an engine event after the view closed
			if (icon != null) {
				icon.dispose();
			}
			return;
		}
		overlayIcon = icon;
		overlayTitle = title;
		overlayDescription = description;
		overlayAction = action;
		redraw();
	}

	/** Moves the flow to the shape at the index (clamped to the shapes) and tells the listeners. */
	public void moveTo(int index) {
		int clamped = Math.max(0, Math.min(config.shapes.length - 1, index));
		if (clamped == target || config.shapes.length == 0) {
			return;
		}
		target = clamped;
		ShapeEvent event = new ShapeEvent(this, config.shapes[target]);
		for (ShapeListener listener : new ArrayList<>(listeners)) {
			listener.shapeInCenter(event);
		}
		animate();
	}

	private void animate() {
		rapid = true;
		if (animating) {
			return;
		}
		animating = true;
		getDisplay().timerExec(1000 / Math.max(1, config.framesPerSecond), this::tick);
	}

	private void tick() {
		if (isDisposed()) {
			return;
		}
		if (dragStartX < 0) {
			position += (target - position) * EASING;
			if (Math.abs(target - position) < 0.01) {
				position = target;
			}
		}
		redraw();
		if (position != target || dragStartX >= 0) {
			getDisplay().timerExec(1000 / Math.max(1, config.framesPerSecond), this::tick);
			return;
		}
		animating = false;
		getDisplay().timerExec(config.bypassQualityResumeDelay, () -> {
			if (!isDisposed() && !animating) {
				rapid = false;
				redraw();
			}
		});
	}

	private void mouseDown(Event e) {
		if (e.button != 1) {
			return;
		}
		setFocus();
		if (overlayAction != null && overlayBounds != null && overlayBounds.contains(e.x, e.y)) {
			overlayAction.run();
			return;
		}
		dragStartX = lastX = e.x;
		dragStartPosition = position;
		dragged = false;
	}

	private void mouseMove(Event e) {
		boolean overAction = overlayAction != null && overlayBounds != null && overlayBounds.contains(e.x, e.y);
		setCursor(overAction ? getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
		if (dragStartX < 0) {
			return;
		}
		if (Math.abs(e.x - dragStartX) > 4) {
			dragged = true;
		}
		if (dragged) {
			lastDragDx = e.x - lastX;
			lastX = e.x;
			position = clamp(dragStartPosition - shapesForPixels(e.x - dragStartX));
			animate();
		}
	}

	private void mouseUp(Event e) {
		if (dragStartX < 0) {
			return;
		}
		dragStartX = -1;
		if (dragged) {
			// the flow carries on in the direction of the last move
			int next = (int) Math.round(clamp(position - shapesForPixels(lastDragDx) * config.dragEaseOutFactor));
			if (next == target) {
				animate();
			}
			moveTo(next);
		} else {
			Shape clicked = getShapeAt(new Point(e.x, e.y));
			if (clicked != null) {
				moveTo(Arrays.asList(config.shapes).indexOf(clicked));
			}
		}
	}

	private double shapesForPixels(int pixels) {
		int width = Math.max(1, getClientArea().width);
		return pixels * config.scrollFactor / width;
	}

	private double clamp(double value) {
		return Math.max(0, Math.min(config.shapes.length - 1, value));
	}

	/** Places each shape for the current position: offset, pushed back and turned on the sides. */
	void layoutShapes() {
		for (int i = 0; i < config.shapes.length; i++) {
			double d = i - position;
			double near = Math.min(1, Math.abs(d));
			double x = Math.signum(d)
					* (near * config.shapeWidth * 0.75 + Math.max(0, Math.abs(d) - 1) * config.shapeSpacing * config.shapeWidth);
			Shape shape = config.shapes[i];
			shape.setLocation(new Point3D(x, 0, near * config.shapeWidth));
			shape.setRotationMatrix(new RotationMatrix(0, -Math.signum(d) * near * SIDE_ANGLE, 0));
			shape.setIndexFromCenter((int) Math.round(d));
		}
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		if (area.width <= 0 || area.height <= 0) {
			return;
		}
		Color background = config.backgroundColor == null ? Color.black : config.backgroundColor;
		layoutShapes();
		Shape[] order = config.shapes.clone();
		Arrays.sort(order, Comparator.comparingDouble((Shape s) -> -s.getLocation().z)
				.thenComparingDouble(s -> -Math.abs(s.getLocation().x)));
		// While moving, the callback may give a smaller baseline: the flow is then drawn at that
		// smaller scale and stretched to the canvas, which is cheaper and keeps the layout.
		Dimension full = new Dimension(area.width, area.height);
		int fullBaseline = Math.max(1, config.baselineSizeCallback.calculateBaselineSize(full, false));
		int baseline = rapid
				? Math.max(1, Math.min(fullBaseline, config.baselineSizeCallback.calculateBaselineSize(full, true)))
				: fullBaseline;
		double scale = (double) baseline / fullBaseline;
		Dimension dim = new Dimension(Math.max(1, (int) Math.round(area.width * scale)),
				Math.max(1, (int) Math.round(area.height * scale)));
		Scene scene = new Scene(CAMERA_DISTANCE, baseline, HORIZON);

		BufferedImage buffer = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = buffer.createGraphics();
		try {
			g.setColor(background);
			g.fillRect(0, 0, dim.width, dim.height);
			for (Shape shape : order) {
				shape.paint(g, scene, dim, shape == getCenterShape(), config, rapid);
			}
		} finally {
			g.dispose();
		}
		paintOrder = order;
		paintScale = scale;

		ImageData data = new ImageData(dim.width, dim.height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] row = new int[dim.width];
		for (int y = 0; y < dim.height; y++) {
			buffer.getRGB(0, y, dim.width, 1, row, 0, dim.width);
			data.setPixels(0, y, dim.width, row, 0);
		}
		Image image = new Image(getDisplay(), data);
		try {
			gc.drawImage(image, 0, 0, dim.width, dim.height, area.x, area.y, area.width, area.height);
		} finally {
			image.dispose();
		}
		paintOverlay(gc, area);
	}

	private void paintOverlay(GC gc, Rectangle area) {
		overlayBounds = null;
		if (overlayTitle == null && overlayIcon == null) {
			return;
		}
		gc.setAntialias(SWT.ON);
		gc.setFont(getFont());
		Point titleSize = overlayTitle == null ? new Point(0, 0) : gc.textExtent(overlayTitle, SWT.DRAW_DELIMITER);
		Point descriptionSize = overlayDescription == null ? new Point(0, 0)
				: gc.textExtent(overlayDescription, SWT.DRAW_DELIMITER);
		Rectangle icon = overlayIcon == null ? new Rectangle(0, 0, 0, 0) : overlayIcon.getBounds();
		int textWidth = Math.max(titleSize.x, descriptionSize.x);
		int width = icon.width + OVERLAY_MARGIN * 3 + textWidth;
		int height = Math.max(icon.height, titleSize.y + descriptionSize.y) + OVERLAY_MARGIN * 2;
		overlayBounds = new Rectangle(area.x + OVERLAY_MARGIN, area.y + area.height - height - OVERLAY_MARGIN, width, height);

		gc.setForeground(getForeground());
		gc.setAlpha(90);
		gc.drawRoundRectangle(overlayBounds.x, overlayBounds.y, overlayBounds.width - 1, overlayBounds.height - 1, 8, 8);
		gc.setAlpha(255);
		int x = overlayBounds.x + OVERLAY_MARGIN;
		int y = overlayBounds.y + OVERLAY_MARGIN;
		if (overlayIcon != null) {
			gc.drawImage(overlayIcon, x, y);
			x += icon.width + OVERLAY_MARGIN;
		}
		if (overlayTitle != null) {
			gc.drawText(overlayTitle, x, y, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
		}
		if (overlayDescription != null) {
			gc.drawText(overlayDescription, x, y + titleSize.y, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
		}
	}
}
