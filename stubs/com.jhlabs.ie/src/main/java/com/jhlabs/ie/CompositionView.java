/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.CompositionView): shows a document's composite image at
 * a scale, its selection outline and grid, and hands mouse presses to the current tool. */
package com.jhlabs.ie;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class CompositionView extends JComponent {
	private final CompositionDocument document;
	private final StatusDisplayHolder status;
	private double scale = 1;
	private boolean showGrid;
	private boolean marchingAnts = true;
	private int antsPhase;
	private Tool tool;

	/** Where the view's messages go. */
	public interface StatusDisplayHolder {
		void showMessage(String message);
	}

	public CompositionView(CompositionDocument document, StatusDisplayHolder status) {
		this.document = document;
		this.status = status;
		document.getComposition().addChangeListener(e -> { revalidate(); repaint(); });
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (tool != null)
					tool.mousePressed(e);
			}
		});
	}

	public CompositionDocument getDocument() { return document; }
	public Composition getComposition() { return document.getComposition(); }
	public BufferedImage getSelection() { return document.getComposition().getSelection(); }
	public CompositionApplication getCompositionApplication() { return (CompositionApplication) document.getApplication(); }

	/** Records the task with the document (for undo) and does it. */
	public void doTask(com.jhlabs.app.Task task) { document.doTask(task); }

	/** The colour the mouse button paints with. */
	public int getPaintColor(java.awt.event.MouseEvent e) {
		return getCompositionApplication().getPaintColor(e);
	}
	public BufferedImage getActiveImage() { return document.getComposition().getActiveImage(); }

	public void setTool(Tool tool) {
		this.tool = tool;
		if (tool != null) {
			tool.setView(this);
			tool.setComponent(this);
			tool.setCursor(this);
		}
		repaint();
	}

	public Tool getTool() { return tool; }

	public double getScale() { return scale; }

	public void setScale(double scale) {
		this.scale = Math.max(1 / 16.0, Math.min(64, scale));
		revalidate();
		repaint();
	}

	public void zoomBy(double factor) { setScale(scale * factor); }

	/** The largest scale at which the image fits the visible area. */
	public void zoomToFit() {
		Rectangle r = getVisibleRect();
		if (r.width > 0 && r.height > 0)
			setScale(Math.min(r.width / (double) document.getWidth(), r.height / (double) document.getHeight()));
	}

	public AffineTransform getViewTransform() { return AffineTransform.getScaleInstance(scale, scale); }

	/** View x to image x. */
	public int XTox(int x) { return (int) Math.floor(x / scale); }

	/** View y to image y. */
	public int YToy(int y) { return (int) Math.floor(y / scale); }

	public void setShowGrid(boolean showGrid) { this.showGrid = showGrid; repaint(); }
	public boolean getShowGrid() { return showGrid; }
	public void setMarchingAntsEnabled(boolean enabled) { marchingAnts = enabled; }

	public void stepMarchingAnts() {
		if (marchingAnts && document.getComposition() != null && document.getComposition().hasSelection()) {
			antsPhase = (antsPhase + 1) % 8;
			repaint();
		}
	}

	public void setFgColor(int color) { ((CompositionApplication) document.getApplication()).setFgColor(color); }
	public void setBgColor(int color) { ((CompositionApplication) document.getApplication()).setBgColor(color); }

	public void showMessage(String message) {
		if (status != null)
			status.showMessage(message);
	}

	public Dimension getPreferredSize() {
		return new Dimension((int) Math.ceil(document.getWidth() * scale), (int) Math.ceil(document.getHeight() * scale));
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		Composition composition = document.getComposition();
		int w = (int) Math.ceil(composition.getWidth() * scale), h = (int) Math.ceil(composition.getHeight() * scale);
		// transparent pixels show as a checkerboard
		for (int y = 0; y < h; y += 8)
			for (int x = 0; x < w; x += 8) {
				g2.setColor(((x + y) / 8) % 2 == 0 ? Color.white : Color.lightGray);
				g2.fillRect(x, y, Math.min(8, w - x), Math.min(8, h - y));
			}
		g2.drawImage(composition.getCompositeImage(), 0, 0, w, h, null);
		if (showGrid && scale >= 4) {
			g2.setColor(Color.gray);
			for (int x = 0; x <= composition.getWidth(); x++)
				g2.drawLine((int) (x * scale), 0, (int) (x * scale), h);
			for (int y = 0; y <= composition.getHeight(); y++)
				g2.drawLine(0, (int) (y * scale), w, (int) (y * scale));
		}
		Rectangle r = composition.getSelectedBounds();
		if (r != null) {
			g2.setColor(Color.black);
			g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 4, 4 }, antsPhase));
			g2.drawRect((int) (r.x * scale), (int) (r.y * scale), (int) (r.width * scale) - 1, (int) (r.height * scale) - 1);
		}
		if (tool != null)
			tool.paint(g2);
		g2.dispose();
	}
}
