/*
 * Paints brush dabs into the active image of the view's composition along a smoothed path through
 * the drag positions. doStartDrag builds a per-drag brush buffer: paint colour or a source-image
 * region, masked by the brush frame. doDrag shifts four control points and calls doApplyBrush,
 * which samples a cubic B-spline and calls apply once the point has moved farther than the
 * spacing. apply sets opacity, scatter, scale and rotation, then dabBrush draws. The drag methods
 * and the repeat thread synchronize on the tool and share the graphics, bounding-box and fade
 * fields, and doEndDrag disposes the graphics.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.awt.TabletWrapper;
import com.jhlabs.composite.MiscComposite;
import com.jhlabs.ie.Brush;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.ImageTool;
import com.jhlabs.ie.SimpleBrush;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.util.Random;

/** A base class for brush-based tools. */
public class BrushTool extends ImageTool implements Runnable {
	protected Brush brush;
	protected Graphics2D imageGraphics;
	protected Graphics2D bufferGraphics;
	protected BufferedImage selection;
	protected static BufferedImage paperTexture;
	protected int color;
	protected int mode = 0;	// defer to brush blend mode
	protected float opacity;
	protected boolean autoPickColor = false;
	/**
	 * fadeOut is the number of dabs over which opacity drops and fade counts down from it; with
	 * fadeOut 4 the factors are 4/4, 3/4, 2/4, 1/4, then 0, which makes apply skip every later
	 * dab.
	 */
	protected int fadeOut, fade;
	protected float pressure;
	protected int spacing = 1;
	protected int scatter;
	protected boolean moved;
	protected boolean pickOnEachDab = false;
	protected boolean pendingFirstDab = false;
	protected int nextFrame;
	protected Color paintColor;
	protected float[] paintHSB = new float[3];
	/**
	 * Pixel bounds of the dabs in the current update batch, reset to Integer.MAX_VALUE and -1
	 * before each batch and widened by apply.
	 */
	protected int minX, maxX, minY, maxY;
	protected Random random = new Random();
	/**
	 * Sine and cosine of 256 equal steps around the circle scaled by 255, indexed by a byte-sized
	 * angle.
	 */
	protected static int[] sinTable, cosTable;

	private static BrushToolCustomizer customizer;
	protected BufferedImage brushBuffer, brushBuffer2;
	/**
	 * The four latest drag positions in image coordinates are the spline control points; lastx and
	 * lasty hold the last dab, starting at -10000 so the first spline point normally passes the
	 * spacing test.
	 */
	protected float sx0, sx1, sx2, sx3, sy0, sy1, sy2, sy3, lastx, lasty;
	/**
	 * In clone painting (paint mode 2) the source point is mapped to the destination point, and
	 * the offset between them is applied to every dab.
	 */
	protected int sourceX, sourceY, destX, destY;
	protected boolean hasDestination = false;
	protected BufferedImage sourceImage;
	protected boolean aligned;
	/**
	 * The running flag and the thread identity let stop end the repeat loop without interrupting
	 * it.
	 */
	private volatile Thread thread;
	private volatile boolean running;
	private int rate;
	private DrawingTask task;
	private static TabletWrapper tablet;

	static {
		try {
			tablet = new TabletWrapper();
		} catch (Throwable e) {
		}
	}

	/**
	 * Construct a BrushTool.
	 */
	public BrushTool() {
		brush = new SimpleBrush(5);
		// The tables are static, so they are built by the first instance and reused by the others.
		if (sinTable == null) {
			sinTable = new int[256];
			cosTable = new int[256];
			for (int i = 0; i < 256; i++) {
				// For i = 64 the angle is π/2, so sinTable holds 255 and cosTable holds 0.
				double angle = 2 * Math.PI * i / 256;
				sinTable[i] = (int) (255 * Math.sin(angle));
				cosTable[i] = (int) (255 * Math.cos(angle));
			}
		}
	}

	/**
	 * Set the brush used by this tool
	 * 
	 * @see #getBrush
	 */
	public void setBrush(Brush brush) {
		this.brush = brush;
	}

	/**
	 * Get the brush used by this tool
	 * 
	 * @see #setBrush
	 */
	public Brush getBrush() {
		return brush;
	}

	/**
	 * Set the blend mode.
	 * 
	 * @see #getMode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Get the blend mode.
	 * 
	 * @see #setMode
	 */
	public int getMode() {
		return mode;
	}

	public void setAutoPickColor(boolean autoPickColor) {
		this.autoPickColor = autoPickColor;
	}

	public boolean getAutoPickColor() {
		return autoPickColor;
	}

	/** Respond to a drag being started. */
	synchronized public boolean doStartDrag() {
		// Ends any repeat thread left from an earlier drag.
		stop();
		Composition composition = view.getComposition();
		int cx = view.XTox(currX);
		int cy = view.YToy(currY);
		// A shift-drag only sets the clone source and returns false without painting; it clears
		// the destination so the next drag records a new one.
		if (event.isShiftDown()) {
			sourceImage = view.getActiveImage();
			sourceX = cx;
			sourceY = cy;
			hasDestination = false;
			return false;
		} else if (!hasDestination) {
			destX = cx;
			destY = cy;
			hasDestination = true;
		}
		if (sourceImage == null)
			sourceImage = view.getActiveImage();
		task = new DrawingTask(composition);
		composition.getActiveLayer();
		view.doTask(task);
		BufferedImage image = composition.getActiveImage();
		imageGraphics = image.createGraphics();

		if (brush == null)
			brush = view.getCompositionApplication().getBrush();
		int paintMode = brush.getPaintMode();
		// Paint mode 3 picks colour from the image, mode 2 clones from sourceImage, and mode 1
		// draws the brush frame without a paint fill.
		autoPickColor = (paintMode == 3);
		// Tint jitter, multi-frame brushes and cloning all need a fresh buffer for each dab, not
		// only the one built here.
		pickOnEachDab = (brush.getTintVariation() != 0 || brush.getFrames() > 1 || paintMode == 2);
		aligned = brush.isAligned();
		int w = brush.getWidth();
		int h = brush.getHeight();
		brushBuffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		brushBuffer2 = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bufferGraphics = brushBuffer2.createGraphics();
		Graphics2D g = brushBuffer.createGraphics();

		// The buffer is filled with paint, then DstIn keeps that paint only where the brush frame
		// is opaque.
		if (paintMode != 1) {
			pickPaint(g, cx, cy);
			g.setComposite(AlphaComposite.DstIn);
		}
		nextFrame = 0;

		g.drawImage(getNextFrame(), null, 0, 0);
		g.dispose();

		selection = view.getSelection();
		Rectangle bounds = composition.getSelectedBounds();
		// With no selected bounds, dabs are drawn without a selection mask.
		if (bounds == null)
			selection = null;

		opacity = brush.getOpacity();
		scatter = brush.getScatter();
		spacing = brush.getSpacing();
		// A spacing below 1 is raised to 1, so a dab needs a move of more than one pixel.
		if (spacing < 1)
			spacing = 1;
		fade = fadeOut = brush.getFadeOut();
		lastx = lasty = -10000;
		sx0 = sx1 = sx2 = sx3 = cx;
		sy0 = sy1 = sy2 = sy3 = cy;
		// Follow-path rotation needs a direction, so the first dab waits for the first drag event.
		if (brush.getFollowPath()) {
			pendingFirstDab = true;
		} else {
			doApplyBrush();
		}
		moved = false;
		rate = brush.getRate();
		// rate is the sleep in milliseconds between repeated dabs while the pointer is held.
		if (rate != 0) {
			start();
		}
		return true;
	}

	protected void pickPaint(Graphics2D g, float x, float y) {
		int sx, sy;
		// Color is picked up from a source image
		if (brush.getPaintMode() == 2) {
			if (aligned) {
				// Aligned cloning keeps one fixed offset from the recorded destination, while
				// unaligned cloning restarts it at each drag's start; with sourceX 100, destX 300
				// and x 310, sx is 110 before centring.
				sx = sourceX + (int) x - destX;
				sy = sourceY + (int) y - destY;
			} else {
				sx = sourceX + (int) x - startX;
				sy = sourceY + (int) y - startY;
			}
			// Shifts the sampled region so the source point lands under the brush centre.
			sx -= brush.getWidth() / 2;
			sy -= brush.getHeight() / 2;
			brush.getFilters();
			g.drawRenderedImage(sourceImage, AffineTransform.getTranslateInstance(-sx, -sy));
		} else {
			if (autoPickColor) {
				// Clamps the pick point into the image so a pointer outside it reads the nearest
				// edge pixel.
				color = sourceImage.getRGB(Math.max(0, Math.min(sourceImage.getWidth() - 1, view.XTox(currX))), Math.max(0, Math.min(sourceImage.getHeight() - 1, view.YToy(currY))));
			} else
				color = view.getPaintColor(event);
			paintColor = new Color(color);
			Color.RGBtoHSB(paintColor.getRed(), paintColor.getGreen(), paintColor.getBlue(), paintHSB);
			float tintVariation = brush.getTintVariation();
			if (tintVariation != 0) {
				// The hue shift is Gaussian, and Color.getHSBColor uses only the fractional part
				// of the hue, so shifts wrap around the colour wheel.
				float v = tintVariation * (float) random.nextGaussian();
				paintColor = Color.getHSBColor(v + paintHSB[0], paintHSB[1], paintHSB[2]);
				g.setColor(paintColor);
			} else
				g.setColor(paintColor);
			g.fillRect(0, 0, brush.getWidth(), brush.getHeight());
		}
	}

	/** Respond to a drag. */
	synchronized public void doDrag(boolean erase) {
		if (erase)
			return;
		// Drops the oldest control point and adds the current position as the newest one.
		sx0 = sx1;
		sx1 = sx2;
		sx2 = sx3;
		sx3 = view.XTox(currX);
		sy0 = sy1;
		sy1 = sy2;
		sy2 = sy3;
		sy3 = view.YToy(currY);
		if (pendingFirstDab) {
			Composition composition = view.getComposition();
			composition.startUpdate();
			minX = Integer.MAX_VALUE;
			maxX = -1;
			minY = Integer.MAX_VALUE;
			maxY = -1;
			// The first follow-path dab sits at the start point, aimed along the first movement
			// from sx2 to sx3.
			apply(sx2, sy2, sx3 - sx2, sy3 - sy2);
			composition.update(new Rectangle(minX - 1, minY - 1, maxX - minX + 2, maxY - minY + 2));
			composition.endUpdate();
			lastx = sx2;
			lasty = sy2;
			pendingFirstDab = false;
		}
		doApplyBrush();
		moved = true;
	}

	/** Respond to the end of a drag. */
	synchronized public void doEndDrag() {
		stop();
		// Repeating the last position pushes it through the control points, so the curve reaches
		// nearer the final point.
		if (moved) {
			doDrag(false);
		}
		view.getComposition();
		if (bufferGraphics != null)
			bufferGraphics.dispose();
		bufferGraphics = null;
		if (imageGraphics != null)
			imageGraphics.dispose();
		imageGraphics = null;
		task = null;
	}

	public void doApplyBrush() {
		Composition composition = view.getComposition();
		composition.startUpdate();
		// Squared spacing is compared with squared distance, so no square root is needed.
		float spacing2 = spacing * spacing;
		minX = Integer.MAX_VALUE;
		maxX = -1;
		minY = Integer.MAX_VALUE;
		maxY = -1;
		pressure = 1;
		if (tablet != null)
			pressure = tablet.getPressure();
		float t, c0, c1, c2, c3;
		// About a thousand samples of a uniform cubic B-spline; at t = 0 the point is (sx0 + 4·sx1
		// + sx2) / 6, and at t = 1 it is (sx1 + 4·sx2 + sx3) / 6, where the next segment begins.
		for (t = 0; t <= 1; t += .001f) {
			float t2 = t * t;
			float t3 = t2 * t;
			c0 = (1 - 3 * t + 3 * t2 - t3) / 6;
			c1 = (4 - 6 * t2 + 3 * t3) / 6;
			c2 = (1 + 3 * t + 3 * t2 - 3 * t3) / 6;
			c3 = t3 / 6;
			float x = c0 * sx0 + c1 * sx1 + c2 * sx2 + c3 * sx3;
			float y = c0 * sy0 + c1 * sy1 + c2 * sy2 + c3 * sy3;
			float dx = x - lastx;
			float dy = y - lasty;
			float distance = dx * dx + dy * dy;
			if (distance > spacing2) {
				apply(x, y, dx, dy);
				lastx = x;
				lasty = y;
			}
		}
		composition.update(new Rectangle(minX - 1, minY - 1, maxX - minX + 2, maxY - minY + 2));
		composition.endUpdate();
	}

	public void dabBrush(float x, float y) {
		// Clone dabs are snapped to whole pixels so source pixels line up with image pixels.
		if (brush.getPaintMode() == 2) {
			x = (float) Math.floor(x);
			y = (float) Math.floor(y);
		}
		if (selection != null) {
			BufferedImageOp filter = null;
			BufferedImageOp[] filters = brush.getFilters();
			if (filters != null)
				filter = filters[0];
			// Copies the brush through its first filter into the second buffer, then keeps only
			// the parts inside the selection under this dab.
			bufferGraphics.setComposite(AlphaComposite.Src);
			bufferGraphics.drawImage(brushBuffer, filter, 0, 0);
			bufferGraphics.setComposite(AlphaComposite.DstIn);
			// The selection is shifted by minus the dab position so each brush pixel is masked by
			// the selection pixel it covers.
			bufferGraphics.drawRenderedImage(selection, AffineTransform.getTranslateInstance(-x, -y));
			imageGraphics.drawRenderedImage(brushBuffer2, AffineTransform.getTranslateInstance(x, y));
		} else {
			imageGraphics.drawRenderedImage(brushBuffer, AffineTransform.getTranslateInstance(x, y));
		}
	}

	public void apply(float x, float y, float dx, float dy) {
		int w = brush.getWidth();
		int h = brush.getHeight();
		float o = opacity;
		if (fadeOut != 0) {
			o = o * fade / fadeOut;
			if (fade > 0)
				fade--;
		}
		// Tablet pressure scales opacity, and zero opacity draws nothing.
		o *= pressure;
		if (o == 0)
			return;
		if (scatter != 0) {
			double distance = scatter * random.nextGaussian();
			// A random byte picks the direction and a Gaussian picks the distance; at angle 64 the
			// dab moves only along y.
			int angle = random.nextInt() & 0xff;
			x += distance * cosTable[angle] / 255;
			y += distance * sinTable[angle] / 255;
		}
		if (pickOnEachDab) {
			Graphics2D g = brushBuffer.createGraphics();
			pickPaint(g, x, y);
			if (brush.getPaintMode() == 1) {
				g.setComposite(AlphaComposite.Src);
			} else {
				g.setComposite(AlphaComposite.DstIn);
			}
			g.drawImage(getNextFrame(), null, 0, 0);
			g.dispose();
		}
		// Converts the dab centre to the top-left corner used for drawing.
		x -= w / 2;
		y -= h / 2;

		int m = mode;
		if (m == 0)
			m = brush.getBlendMode();
		imageGraphics.setComposite(MiscComposite.getInstance(m, o));
		int nw = w, nh = h;
		AffineTransform t = imageGraphics.getTransform();
		float rotation = brush.getRotation();
		float scaleVariation = brush.getScale();
		boolean followPath = brush.getFollowPath();
		float tx = x + w / 2;
		float ty = y + h / 2;
		float rotate = 0, scale = 1;
		if (!brush.imageIsTransformed()) {
			// Scales the image to the brush diameter; with radius 10 and width 5 the scale is 4.
			scale = 2 * brush.getRadius() / w;
			rotate = brush.getAngle();
		}
		if (scaleVariation != 0) {
			scale = (float) (scale * (1 + scaleVariation * random.nextGaussian()));
		}
		if (followPath || rotation != 0) {
			rotate = (float) (rotate + rotation * random.nextGaussian());
			if (followPath) {
				// atan2(dx, -dy) is 0 for upward motion and π/2 for motion to the right.
				rotate = (float) (rotate + Math.atan2(dx, -dy));
			}
		}
		if (scale != 1 || rotate != 0) {
			imageGraphics.translate(tx, ty);
			if (scale != 1) {
				imageGraphics.scale(scale, scale);
				nw *= scale;
				nh *= scale;
			}
			if (rotate != 0) {
				imageGraphics.rotate(rotate);
				// Growing the size by about √2 covers the square's diagonal after any rotation.
				nw *= 1.4142;
				nh *= 1.4142;
			}
			imageGraphics.translate(-tx, -ty);
		}
		// Records on the drawing task the area the scaled and rotated dab can reach around its
		// centre.
		task.touchRectangle((int) (x - nw + w), (int) (y - nh + h), 2 * nw - w + 1, 2 * nh - h + 1);
		dabBrush(x, y);
		// Restores the transform so the next dab starts without scale or rotation.
		imageGraphics.setTransform(t);
		// Widens the batch bounds that the caller sends to composition.update.
		minX = Math.min(minX, (int) x - nw + w);
		maxX = Math.max(maxX, (int) x + nw + 1);
		minY = Math.min(minY, (int) y - nh + h);
		maxY = Math.max(maxY, (int) y + nh + 1);
	}

	/**
	 * Frame policy 0 picks a random frame, 1 cycles through the frames in order, and any other
	 * policy or a single frame uses the brush's default image.
	 */
	private BufferedImage getNextFrame() {
		int frames = brush.getFrames();
		if (frames > 1) {
			switch (brush.getFramePolicy()) {
			case 0:
				return brush.getImage((int) (Math.random() * frames));
			case 1:
				nextFrame = (nextFrame + 1) % frames;
				return brush.getImage(nextFrame);
			}
		}
		return brush.getImage();
	}

	/**
	 * Can this tool be customized?
	 */
	public boolean hasCustomizer() {
		return true;
	}

	/**
	 * One customizer is created on first use and shared by all brush tools.
	 */
	public Component getCustomizer() {
		if (customizer == null)
			customizer = new BrushToolCustomizer();
		return customizer;
	}

	private void start() {
		thread = new Thread(this);
		running = true;
		thread.start();
	}

	private void stop() {
		running = false;
		thread = null;
	}

	public void run() {
		Thread me = Thread.currentThread();
		// The loop ends when stop clears running or a newer thread replaces this one.
		while (running && thread == me) {
			try {
				Thread.sleep(rate);
				synchronized (this) {
					// Checked again inside the lock because stop may have run during the sleep.
					if (running && thread == me) {
						Composition composition = view.getComposition();
						minX = Integer.MAX_VALUE;
						maxX = -1;
						minY = Integer.MAX_VALUE;
						maxY = -1;
						// Repeated dabs use a fixed direction (1, 0), so follow-path dabs point to
						// the right.
						apply(lastX, lastY, 1, 0);
						composition.startUpdate();
						composition.update(new Rectangle(minX, minY, maxX - minX, maxY - minY));
						composition.endUpdate();
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public String getToolTipText() {
		return Messages.getString("BrushTool_tooltip_Brush_Tool"); //$NON-NLS-1$
	}

}
