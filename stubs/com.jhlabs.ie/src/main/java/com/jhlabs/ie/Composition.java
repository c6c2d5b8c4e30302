/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.Composition): a stack of layers of one size, a selection
 * mask (its alpha is how much each pixel is selected) and a floating selection; draws the composite image (each
 * visible layer through its blend rule and opacity); tells its listeners of changes once a batch. */
package com.jhlabs.ie;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.jhlabs.composite.MiscComposite;
import com.jhlabs.ie.layer.Layer;

public class Composition {
	private int width, height;
	/** Index 0 is the top layer. */
	private final DefaultListModel layers = new DefaultListModel();
	private Layer activeLayer;
	private BufferedImage selection;
	private Layer floatingLayer;
	private boolean drawSelectionOnly;
	private int updateDepth;
	private boolean updatePending;
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private final List<CompositionListener> compositionListeners = new ArrayList<CompositionListener>();
	private boolean activeLayerChanged;
	private Rectangle selectedBounds;
	private boolean selectedBoundsValid;

	public Composition(int width, int height) {
		this.width = width;
		this.height = height;
		selection = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }

	public DefaultListModel getLayersModel() { return layers; }

	/** The layers from the bottom one up (the order they are drawn and stored in). */
	public java.util.Enumeration getLayerEnumeration() {
		java.util.Vector v = new java.util.Vector();
		for (int i = layers.size() - 1; i >= 0; i--)
			v.addElement(layers.get(i));
		return v.elements();
	}

	public static BufferedImage createImage(int width, int height) {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public Layer addLayer(Layer layer) {
		layers.add(0, layer);
		activeLayer = layer;
		activeLayerChanged = true;
		update();
		return layer;
	}

	public void removeLayer(Layer layer) {
		int index = layers.indexOf(layer);
		layers.removeElement(layer);
		if (activeLayer == layer) {
			activeLayer = layers.isEmpty() ? null : (Layer) layers.get(Math.min(index, layers.size() - 1));
			activeLayerChanged = true;
		}
		update();
	}

	public Layer getActiveLayer() { return activeLayer; }

	public void setActiveLayer(Layer layer) {
		activeLayerChanged |= activeLayer != layer;
		activeLayer = layer;
		update();
	}

	public BufferedImage getActiveImage() {
		return activeLayer != null ? activeLayer.getImage() : null;
	}

	public Layer getTopLayer() { return layers.isEmpty() ? null : (Layer) layers.firstElement(); }
	public Layer getBottomLayer() { return layers.isEmpty() ? null : (Layer) layers.lastElement(); }

	public void layerHasChanged(Layer layer) { update(); }

	// selection

	public BufferedImage getSelection() { return selection; }

	public boolean hasSelection() { return getSelectedBounds() != null; }

	/** The bounds of the selected pixels (alpha above zero), or null when nothing is selected; kept until the next change. */
	public Rectangle getSelectedBounds() {
		if (!selectedBoundsValid) {
			selectedBounds = null;
			int[] alpha = selection.getRGB(0, 0, width, height, null, 0, width);
			int minX = width, minY = height, maxX = -1, maxY = -1;
			for (int y = 0, i = 0; y < height; y++)
				for (int x = 0; x < width; x++, i++)
					if ((alpha[i] >>> 24) != 0) {
						minX = Math.min(minX, x);
						maxX = Math.max(maxX, x);
						minY = Math.min(minY, y);
						maxY = Math.max(maxY, y);
					}
			if (maxX >= 0)
				selectedBounds = new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
			selectedBoundsValid = true;
		}
		return selectedBounds == null ? null : new Rectangle(selectedBounds);
	}

	public void selectAll() {
		fillSelection(0xff000000);
	}

	public void selectNone() {
		fillSelection(0);
	}

	/** Selects the rectangle (clipped to the composition); with add false the rest is deselected. */
	public void selectRectangle(Rectangle r, boolean add) {
		if (!add)
			selectNone();
		Rectangle c = r.intersection(new Rectangle(0, 0, width, height));
		for (int y = c.y; y < c.y + c.height; y++)
			for (int x = c.x; x < c.x + c.width; x++)
				selection.setRGB(x, y, 0xff000000);
		update();
	}

	private void fillSelection(int argb) {
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				selection.setRGB(x, y, argb);
		update();
	}

	public void filterSelection(BufferedImageOp filter) {
		startUpdate();
		selection = filter.filter(selection, null);
		update();
		endUpdate();
	}

	public void setDrawSelectionOnly(boolean drawSelectionOnly) {
		this.drawSelectionOnly = drawSelectionOnly;
		update();
	}

	public boolean getDrawSelectionOnly() { return drawSelectionOnly; }

	/** The layer that selection edits change: the floating selection while there is one, else the active layer. */
	public Layer getSelectionLayer() {
		return floatingLayer != null ? floatingLayer : activeLayer;
	}

	// floating selection

	public Layer getFloatingLayer() { return floatingLayer; }
	public boolean hasFloatingSelection() { return floatingLayer != null; }

	/** Lifts the selected pixels of the active layer into a floating layer; without copy they leave the layer. */
	public void floatSelection(boolean copy) {
		if (floatingLayer != null || activeLayer == null)
			return;
		BufferedImage source = activeLayer.getImage();
		BufferedImage lifted = createImage(width, height);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int s = selection.getRGB(x, y) >>> 24;
				if (s == 0)
					continue;
				int p = source.getRGB(x, y);
				int a = (p >>> 24) * s / 255;
				lifted.setRGB(x, y, (a << 24) | (p & 0xffffff));
				if (!copy) {
					int rest = (p >>> 24) * (255 - s) / 255;
					source.setRGB(x, y, (rest << 24) | (p & 0xffffff));
				}
			}
		floatingLayer = new Layer("Floating", lifted);
		update();
	}

	/** Draws the floating selection (through its transform) onto the active layer and ends it. */
	public void dropFloatingSelection() {
		if (floatingLayer == null)
			return;
		Graphics2D g = activeLayer.getImage().createGraphics();
		if (floatingLayer.getTransform() != null)
			g.drawImage(floatingLayer.getImage(), floatingLayer.getTransform(), null);
		else
			g.drawImage(floatingLayer.getImage(), 0, 0, null);
		g.dispose();
		floatingLayer = null;
		update();
	}

	// drawing

	/** The visible layers drawn bottom to top, then the floating selection. */
	public BufferedImage getCompositeImage() {
		BufferedImage image = createImage(width, height);
		Graphics2D g = image.createGraphics();
		for (int i = layers.size() - 1; i >= 0; i--) {
			Layer layer = (Layer) layers.get(i);
			if (layer.isVisible()) {
				g.setComposite(MiscComposite.getInstance(layer.getOperation(), layer.getOpacity() / 255f));
				g.drawImage(layer.getImage(), 0, 0, null);
			}
		}
		g.setComposite(AlphaComposite.SrcOver);
		if (floatingLayer != null) {
			if (floatingLayer.getTransform() != null)
				g.drawImage(floatingLayer.getImage(), floatingLayer.getTransform(), null);
			else
				g.drawImage(floatingLayer.getImage(), 0, 0, null);
		}
		if (drawSelectionOnly) {
			g.setComposite(AlphaComposite.DstIn);
			g.drawImage(selection, 0, 0, null);
		}
		g.dispose();
		return image;
	}

	// change notification: a batch between startUpdate and endUpdate tells the listeners once

	public void addChangeListener(ChangeListener l) { listeners.add(l); }
	public void addCompositionListener(CompositionListener l) { compositionListeners.add(l); }
	public void removeCompositionListener(CompositionListener l) { compositionListeners.remove(l); }
	public List<CompositionListener> getCompositionListeners() { return new ArrayList<CompositionListener>(compositionListeners); }

	/** The listeners of the composition this one replaces. */
	public void setCompositionListeners(List<CompositionListener> l) {
		compositionListeners.clear();
		compositionListeners.addAll(l);
	}
	public void removeChangeListener(ChangeListener l) { listeners.remove(l); }

	public void startUpdate() { updateDepth++; }

	public void endUpdate() {
		if (updateDepth > 0 && --updateDepth == 0 && updatePending) {
			updatePending = false;
			fireChanged();
		}
	}

	public void updateAll() { update(); }

	/** The pixels in the rectangle changed. */
	public void update(Rectangle r) { update(); }
	public void updateAllSelection() { update(); }

	private void update() {
		selectedBoundsValid = false;
		if (updateDepth > 0)
			updatePending = true;
		else
			fireChanged();
	}

	private void fireChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
			l.stateChanged(e);
		CompositionEvent c = new CompositionEvent(this, activeLayerChanged ? CompositionEvent.ACTIVE_LAYER_CHANGED : CompositionEvent.IMAGE_CHANGED);
		activeLayerChanged = false;
		for (CompositionListener l : new ArrayList<CompositionListener>(compositionListeners))
			l.imageChanged(c);
	}

	/** Sets a new size; the layers and the selection are replaced by the caller's images of that size. */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		selection = createImage(width, height);
		update();
	}

	// undo support

	/** Copies of the layer images, the layer order and the selection. */
	public Object[][] snapshot() {
		Object[][] state = new Object[layers.size() + 1][];
		for (int i = 0; i < layers.size(); i++) {
			Layer layer = (Layer) layers.get(i);
			state[i] = new Object[] { layer, copy(layer.getImage()) };
		}
		state[layers.size()] = new Object[] { activeLayer, copy(selection), width, height };
		return state;
	}

	public void restore(Object[][] state) {
		layers.clear();
		for (int i = 0; i < state.length - 1; i++) {
			Layer layer = (Layer) state[i][0];
			layer.setImage(copy((BufferedImage) state[i][1]));
			layers.addElement(layer);
		}
		Object[] last = state[state.length - 1];
		activeLayer = (Layer) last[0];
		selection = copy((BufferedImage) last[1]);
		width = (Integer) last[2];
		height = (Integer) last[3];
		floatingLayer = null;
		update();
	}

	public static BufferedImage copy(BufferedImage image) {
		BufferedImage c = createImage(image.getWidth(), image.getHeight());
		Graphics2D g = c.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return c;
	}
}
