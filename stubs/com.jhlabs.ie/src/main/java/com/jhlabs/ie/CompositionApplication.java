/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.CompositionApplication): the image editor application:
 * its file formats (168's com.jhlabs.ie.io), filters (the com.jhlabs:filters library), tools, brushes, painting colours, the controller
 * its documents share, and the windows it makes for them. */
package com.jhlabs.ie;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.image.ImageFilter;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import com.jhlabs.app.Application;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.ie.io.FileFormatBMP;
import com.jhlabs.ie.io.FileFormatClass;
import com.jhlabs.ie.io.FileFormatGIF;
import com.jhlabs.ie.io.FileFormatIE;
import com.jhlabs.ie.io.FileFormatJPEG;
import com.jhlabs.ie.io.FileFormatPCX;
import com.jhlabs.ie.io.FileFormatPNG;
import com.jhlabs.ie.io.FileFormatPSD;
import com.jhlabs.ie.io.FileFormatSER;
import com.jhlabs.ie.io.FileFormatSunRaster;
import com.jhlabs.ie.io.FileFormatTGA;
import com.jhlabs.ie.io.FileFormatTIFF;
import com.jhlabs.ie.tool.ArrowTool;
import com.jhlabs.ie.tool.BrushTool;
import com.jhlabs.ie.tool.BurnTool;
import com.jhlabs.ie.tool.CloneTool;
import com.jhlabs.ie.tool.DodgeTool;
import com.jhlabs.ie.tool.EraserTool;
import com.jhlabs.ie.tool.FillTool;
import com.jhlabs.ie.tool.DropperTool;
import com.jhlabs.ie.tool.SelectAreaTool;
import com.jhlabs.ie.tool.TextTool;
import com.jhlabs.image.BlurFilter;
import com.jhlabs.image.BoxBlurFilter;
import com.jhlabs.image.ContrastFilter;
import com.jhlabs.image.EmbossFilter;
import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.GrayscaleFilter;
import com.jhlabs.image.InvertFilter;
import com.jhlabs.image.SharpenFilter;

public class CompositionApplication extends Application {

	/** The editor's own clipboard for images. */
	public static Clipboard clipboard = new Clipboard("image");

	public Vector fileFormats = new Vector();
	private final Vector filters = new Vector();
	private final Vector pluginTools = new Vector();
	private final Vector brushes = new Vector();
	private final PaintingContext paintingContext = new PaintingContext();
	private Object lastFilter;
	private Tool tool;
	private CompositionController controller;

	public CompositionApplication() {
		// the engine's formats (168's com.jhlabs.ie.io)
		fileFormats.addElement(new FileFormatPNG());
		fileFormats.addElement(new FileFormatJPEG());
		fileFormats.addElement(new FileFormatGIF());
		fileFormats.addElement(new FileFormatBMP());
		fileFormats.addElement(new FileFormatTIFF());
		fileFormats.addElement(new FileFormatTGA());
		fileFormats.addElement(new FileFormatPCX());
		fileFormats.addElement(new FileFormatPSD());
		fileFormats.addElement(new FileFormatSunRaster());
		fileFormats.addElement(new FileFormatSER());
		fileFormats.addElement(new FileFormatClass());
		fileFormats.addElement(new FileFormatIE());
		// each filter's name is "Group/Name"
		filters.addElement(new BlurFilter());
		filters.addElement(new BoxBlurFilter());
		filters.addElement(new GaussianFilter());
		filters.addElement(new SharpenFilter());
		filters.addElement(new ContrastFilter());
		filters.addElement(new GrayscaleFilter());
		filters.addElement(new InvertFilter());
		filters.addElement(new EmbossFilter());
		for (int radius : new int[] { 1, 2, 5, 10, 20 })
			brushes.addElement(new SimpleBrush(radius));
		pluginTools.addElement(new ArrowTool());
		pluginTools.addElement(new SelectAreaTool());
		pluginTools.addElement(new DropperTool());
		pluginTools.addElement(new TextTool());
		pluginTools.addElement(new BrushTool());
		pluginTools.addElement(new EraserTool());
		pluginTools.addElement(new CloneTool());
		pluginTools.addElement(new DodgeTool());
		pluginTools.addElement(new BurnTool());
		pluginTools.addElement(new FillTool());
		MenuTag filterMenu = new MenuTag("filter", 'i');
		filterMenu.addElement(new MenuItemTag("(filters)", (char) 0, (char) 0));
		menuBarConfig.addElement(filterMenu);
		MenuTag fileMenu = new MenuTag("file", 'f');
		fileMenu.addElement(new MenuItemTag("(export)", (char) 0, (char) 0));
		menuBarConfig.addElement(fileMenu);
	}

	public static boolean isMacintosh() {
		return System.getProperty("os.name", "").startsWith("Mac");
	}

	/** The controller of all documents, made on first use. */
	public CompositionController getController() {
		if (controller == null)
			controller = new CompositionController(this);
		return controller;
	}

	public CompositionController getCompositionController() { return getController(); }

	/** The documents of the open windows, each once. */
	public java.util.Enumeration getDocuments() {
		Vector documents = new Vector();
		for (java.util.Enumeration e = getWindows(); e.hasMoreElements();) {
			Document document = ((DocumentWindow) e.nextElement()).getDocument();
			if (!documents.contains(document))
				documents.addElement(document);
		}
		return documents.elements();
	}
	public Vector getFilters() { return filters; }
	public ImageFilter getFilter(String name) { return null; }
	public Object getLastFilter() { return lastFilter; }
	public void setLastFilter(Object filter) { lastFilter = filter; }
	public Vector getPluginTools() { return pluginTools; }
	public Vector getBrushes() { return brushes; }
	/** The brush a painting tool takes when it has none. */
	public Brush getBrush() { return (Brush) brushes.elementAt(2); }
	public PaintingContext getPaintingContext() { return paintingContext; }
	public int getFgColor() { return paintingContext.getFgColor(); }
	public int getBgColor() { return paintingContext.getBgColor(); }
	public void setFgColor(int color) { paintingContext.setFgColor(color); }
	public void setBgColor(int color) { paintingContext.setBgColor(color); }
	public Tool getTool() { return tool; }

	/** The background colour for the right mouse button, else the foreground colour. */
	public int getPaintColor(java.awt.event.MouseEvent e) {
		return e != null && javax.swing.SwingUtilities.isRightMouseButton(e) ? getBgColor() : getFgColor();
	}

	/** Makes the tool current in every window's view. */
	public void setTool(Tool tool) {
		Tool old = this.tool;
		if (old != null)
			old.setActive(false);
		this.tool = tool;
		for (java.util.Enumeration e = getWindows(); e.hasMoreElements();)
			((CompositionWindow) e.nextElement()).getCompositionView().setTool(tool);
		if (tool != null)
			tool.setActive(true);
		changeSupport.firePropertyChange("tool", old, tool);
	}

	public void showToolCustomizer(Tool tool) {
		if (tool != null && tool.hasCustomizer())
			JOptionPane.showMessageDialog(getDialogParent(), tool.getCustomizer(), tool.getToolTipText(), JOptionPane.PLAIN_MESSAGE);
	}

	/** The format that reads the file: the first that recognises its first bytes, else the one its extension names. */
	public FileFormat getFileFormat(File file, byte[] start) {
		String name = file.getName();
		String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
		if (start != null)
			for (int i = 0; i < fileFormats.size(); i++)
				if (((FileFormat) fileFormats.elementAt(i)).canRead(start))
					return (FileFormat) fileFormats.elementAt(i);
		for (int i = 0; i < fileFormats.size(); i++) {
			FileFormat f = (FileFormat) fileFormats.elementAt(i);
			if (f.canRead(extension) || (extension.equalsIgnoreCase(".jpeg") && f.canRead(".jpg")))
				return f;
		}
		return null;
	}

	public Document readDocument(File file) throws IOException {
		CompositionDocument document = new CompositionDocument(this);
		document.readFile(file);
		document.setFile(file);
		return document;
	}

	/** A window for the document in the container (the application makes no frames of its own here). */
	public DocumentWindow makeWindow(Document document, Rectangle bounds, boolean frame, Container container) {
		DocumentWindow window = ((CompositionController) document.getController()).makeDocumentWindow(document, container);
		activateWindow(window);
		if (tool != null)
			((CompositionWindow) window).getCompositionView().setTool(tool);
		return window;
	}

	/** Animates the selection outlines of the windows' views until finished. */
	public class MarchingAntsThread extends Thread {
		private volatile boolean running = true;

		public MarchingAntsThread() {
			super("Marching Ants");
			setDaemon(true);
		}

		public void run() {
			while (running) {
				for (java.util.Enumeration e = getWindows(); e.hasMoreElements();)
					((CompositionWindow) e.nextElement()).getCompositionView().stepMarchingAnts();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public void finish() {
			running = false;
			interrupt();
		}
	}
}
