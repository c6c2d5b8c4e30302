/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.CompositionDocument): the document of one image, a
 * Composition read from and written to a file in one of the application's formats; the edits are undoable tasks. */
package com.jhlabs.ie;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.swing.ImageIcon;

import com.jhlabs.app.Document;
import com.jhlabs.app.Task;
import com.jhlabs.ie.layer.ImageLayer;
import com.jhlabs.ie.layer.Layer;

public class CompositionDocument extends Document {
	private final CompositionApplication application;
	private Composition composition;
	private FileFormat fileFormat;
	private Task pendingTask;
	private boolean filtering;
	private int layerCount;

	/** A document for readFile to fill (its composition empty until then). */
	public CompositionDocument(CompositionApplication application) {
		super(application);
		this.application = application;
		composition = new Composition(1, 1);
		setController(application.getController());
	}

	/** A new image of the size, filled with the ARGB colour. */
	public CompositionDocument(CompositionApplication application, int width, int height, int color) {
		this(application);
		BufferedImage image = Composition.createImage(width, height);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, color);
		setImage(image);
	}

	private void setImage(BufferedImage image) {
		composition = new Composition(image.getWidth(), image.getHeight());
		layerCount = 0;
		composition.addLayer(new ImageLayer(nextLayerName(), image));
	}

	private String nextLayerName() {
		return layerCount++ == 0 ? "Background" : "Layer " + (layerCount - 1);
	}

	public Composition getComposition() { return composition; }

	/** Replaces the composition (a format that reads whole compositions sets the one it read). */
	public void setComposition(Composition composition) {
		this.composition = composition;
	}
	public int getWidth() { return composition.getWidth(); }
	public int getHeight() { return composition.getHeight(); }
	public BufferedImage getCompositeImage() { return composition.getCompositeImage(); }
	public Layer getActiveLayer() { return composition.getActiveLayer(); }
	public FileFormat getFileFormat() { return fileFormat; }
	public void setFileFormat(FileFormat fileFormat) { this.fileFormat = fileFormat; }
	public boolean isFiltering() { return filtering; }

	// files

	/** Reads the file in the first of the application's formats that recognises its first bytes. */
	public void readFile(File file) throws IOException {
		byte[] start = new byte[64];
		try (InputStream in = new FileInputStream(file)) {
			int n = in.read(start);
			start = Arrays.copyOf(start, Math.max(n, 0));
		}
		FileFormat format = application.getFileFormat(file, start);
		if (format == null)
			throw new IOException(file.getName() + ": unknown image format");
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			if (format.readImage(file, in, this)) { // the format filled the document itself
				fileFormat = format;
				return;
			}
		}
		Image image;
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			image = Toolkit.getDefaultToolkit().createImage(format.readImage(file, in));
		}
		image = new ImageIcon(image).getImage(); // waits for the pixels
		BufferedImage buffered = Composition.createImage(image.getWidth(null), image.getHeight(null));
		Graphics2D g = buffered.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		setImage(buffered);
		fileFormat = format;
	}

	/** Writes the composite image in the document's format, else in the format its file name's extension names. */
	public void writeFile(File file) throws IOException {
		FileFormat format = fileFormat;
		if (format == null || !format.canWrite())
			format = application.getFileFormat(file, null);
		if (format == null || !format.canWrite())
			throw new IOException(file.getName() + ": no format to write it in");
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			format.writeImage(file, out, this);
		}
	}

	// tasks

	public void setPendingTask(Task task) {
		performPendingTask();
		pendingTask = task;
	}

	public void performPendingTask() {
		Task task = pendingTask;
		pendingTask = null;
		if (task != null)
			doTask(task);
	}

	/** Runs the edit as an undoable task named for it. */
	protected void edit(String name, final Runnable change) {
		performPendingTask();
		doTask(new ImageTask(composition, name) {
			public void doTask() {
				composition.startUpdate();
				try {
					change.run();
				} finally {
					composition.endUpdate();
				}
			}
		});
	}

	/** Applies the filter (a BufferedImageOp) to the selected pixels of the selection layer. */
	public void filterImage(final Object filter) {
		final BufferedImageOp op = (BufferedImageOp) filter;
		application.setLastFilter(filter);
		edit(filter.toString(), () -> {
			filtering = true;
			try {
				Layer layer = composition.getSelectionLayer();
				BufferedImage source = layer.getImage();
				BufferedImage filtered = op.filter(source, null);
				BufferedImage result = Composition.copy(source);
				BufferedImage mask = composition.getSelection();
				int w = Math.min(result.getWidth(), filtered.getWidth()), h = Math.min(result.getHeight(), filtered.getHeight());
				for (int y = 0; y < h; y++)
					for (int x = 0; x < w; x++) {
						int s = mask.getRGB(x, y) >>> 24;
						if (s != 0)
							result.setRGB(x, y, blend(source.getRGB(x, y), filtered.getRGB(x, y), s));
					}
				layer.setImage(result);
			} finally {
				filtering = false;
			}
		});
	}

	private static int blend(int from, int to, int amount) {
		int r = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (from >>> shift) & 0xff, b = (to >>> shift) & 0xff;
			r |= ((a + (b - a) * amount / 255) & 0xff) << shift;
		}
		return r;
	}

	public void repeatLastFilter() {
		if (application.getLastFilter() != null)
			filterImage(application.getLastFilter());
	}

	public void showLastFilter() {
		repeatLastFilter();
	}

	/** Scales every layer to the new size through the filter (drawn unscaled without one). */
	public void resize(final int width, final int height, final BufferedImageOp filter) {
		edit("Resize", () -> {
			composition.dropFloatingSelection();
			for (int i = 0; i < composition.getLayersModel().size(); i++) {
				Layer layer = (Layer) composition.getLayersModel().get(i);
				BufferedImage image = filter != null ? filter.filter(layer.getImage(), null) : layer.getImage();
				BufferedImage sized = Composition.createImage(width, height);
				Graphics2D g = sized.createGraphics();
				g.setComposite(AlphaComposite.Src);
				g.drawImage(image, 0, 0, null);
				g.dispose();
				layer.setImage(sized);
			}
			composition.setSize(width, height);
		});
	}

	/** Cuts every layer to the bounds of the selection. */
	public void crop() {
		final Rectangle r = composition.getSelectedBounds();
		if (r == null)
			return;
		edit("Crop", () -> {
			composition.dropFloatingSelection();
			for (int i = 0; i < composition.getLayersModel().size(); i++) {
				Layer layer = (Layer) composition.getLayersModel().get(i);
				layer.setImage(Composition.copy(layer.getImage().getSubimage(r.x, r.y, r.width, r.height)));
			}
			composition.setSize(r.width, r.height);
		});
	}

	// clipboard

	public void doCopy() {
		Rectangle r = composition.getSelectedBounds();
		Layer layer = composition.getSelectionLayer();
		if (r == null || layer == null)
			return;
		BufferedImage source = layer.getImage(), mask = composition.getSelection();
		final BufferedImage copy = Composition.createImage(r.width, r.height);
		for (int y = 0; y < r.height; y++)
			for (int x = 0; x < r.width; x++) {
				int p = source.getRGB(r.x + x, r.y + y), s = mask.getRGB(r.x + x, r.y + y) >>> 24;
				copy.setRGB(x, y, ((p >>> 24) * s / 255) << 24 | (p & 0xffffff));
			}
		CompositionApplication.clipboard.setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.imageFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.imageFlavor.equals(flavor); }
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return copy;
			}
		}, null);
	}

	public void doCut() {
		doCopy();
		doClear();
	}

	/** Clears the selected pixels of the selection layer to transparent. */
	public void doClear() {
		edit("Clear", () -> {
			Layer layer = composition.getSelectionLayer();
			BufferedImage image = layer.getImage(), mask = composition.getSelection();
			for (int y = 0; y < image.getHeight() && y < mask.getHeight(); y++)
				for (int x = 0; x < image.getWidth() && x < mask.getWidth(); x++) {
					int p = image.getRGB(x, y), s = mask.getRGB(x, y) >>> 24;
					image.setRGB(x, y, ((p >>> 24) * (255 - s) / 255) << 24 | (p & 0xffffff));
				}
			layer.setImage(image);
		});
	}

	/** Pastes the clipboard image as a new layer at the top left, selected. */
	public void doPaste() {
		Transferable t = CompositionApplication.clipboard.getContents(this);
		if (t == null || !t.isDataFlavorSupported(DataFlavor.imageFlavor))
			return;
		final Image image;
		try {
			image = (Image) t.getTransferData(DataFlavor.imageFlavor);
		} catch (Exception e) {
			return;
		}
		edit("Paste", () -> {
			BufferedImage layerImage = Composition.createImage(getWidth(), getHeight());
			Graphics2D g = layerImage.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			composition.addLayer(new ImageLayer(nextLayerName(), layerImage));
			composition.selectRectangle(new Rectangle(0, 0, image.getWidth(null), image.getHeight(null)), false);
		});
	}

	// layers

	public void doAddLayer() {
		edit("New Layer", () -> {
			Layer active = composition.getActiveLayer();
			Layer layer = new ImageLayer(nextLayerName(), Composition.createImage(getWidth(), getHeight()));
			int index = active != null ? composition.getLayersModel().indexOf(active) : 0;
			composition.getLayersModel().add(index, layer);
			composition.setActiveLayer(layer);
		});
	}

	public void doRemoveLayer(final Layer layer) {
		edit("Delete Layer", () -> composition.removeLayer(layer));
	}

	public void doDuplicateLayer(final Layer layer) {
		edit("Duplicate Layer", () -> {
			Layer copy = new ImageLayer(layer.getName() + " copy", Composition.copy(layer.getImage()));
			composition.getLayersModel().add(composition.getLayersModel().indexOf(layer), copy);
			composition.setActiveLayer(copy);
		});
	}

	/** Moves the layer one place up (towards the top) or down; a non-negative index places it there instead. */
	public void doReorderLayer(final Layer layer, final int index, final boolean up) {
		edit("Move Layer", () -> {
			javax.swing.DefaultListModel model = composition.getLayersModel();
			int from = model.indexOf(layer);
			int to = index >= 0 ? index : from + (up ? -1 : 1);
			if (to < 0 || to >= model.size())
				return;
			model.removeElement(layer);
			model.add(to, layer);
			composition.setActiveLayer(layer);
		});
	}

	/** Draws the layer onto the one below it, which takes its place. */
	public void doMergeLayer(final Layer layer) {
		edit("Merge Layer", () -> {
			javax.swing.DefaultListModel model = composition.getLayersModel();
			int index = model.indexOf(layer);
			if (index < 0 || index + 1 >= model.size())
				return;
			Layer below = (Layer) model.get(index + 1);
			Graphics2D g = below.getImage().createGraphics();
			g.drawImage(layer.getImage(), 0, 0, null);
			g.dispose();
			composition.removeLayer(layer);
			composition.setActiveLayer(below);
		});
	}
}
