package com.privavik.eclipse.modeling.action;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.part.EditorPart;

/**
 * Saves a modeling editor's diagram (its printable layers) as a JPEG file that the user chooses; a
 * name without a JPEG extension gets ".jpg".
 */
public class ExportImageAction extends Action {

	private final EditorPart editorPart;

	public ExportImageAction(EditorPart editorPart) {
		super("Export Diagram as Image..."); //$NON-NLS-1$
		this.editorPart = editorPart;
	}

	public void run() {
		GraphicalViewer viewer = editorPart.getAdapter(GraphicalViewer.class);
		if (viewer == null)
			return;
		FileDialog fd = new FileDialog(viewer.getControl().getShell(), SWT.SAVE);
		fd.setFilterExtensions(new String[] { "*.jpg", "*.jpeg" }); //$NON-NLS-1$ //$NON-NLS-2$
		String path = fd.open();
		if (path == null || path.trim().length() == 0)
			return;
		try {
			save(viewer, withExtension(path.trim()));
		} catch (RuntimeException e) {
			MessageDialog.openError(viewer.getControl().getShell(), "Export Diagram as Image", //$NON-NLS-1$
					"The image could not be saved: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/** The path, with ".jpg" added unless it ends with .jpg or .jpeg (in any case). */
	public static String withExtension(String path) {
		String lower = path.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? path : path + ".jpg"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Paints the printable layers of the viewer into an image of their size and saves it as JPEG. */
	public static void save(GraphicalViewer viewer, String path) {
		LayerManager lm = (LayerManager) viewer.getEditPartRegistry().get(LayerManager.ID);
		IFigure f = lm.getLayer(LayerConstants.PRINTABLE_LAYERS);
		Dimension size = f.getSize();
		Image image = new Image(viewer.getControl().getDisplay(), Math.max(1, size.width), Math.max(1, size.height));
		try {
			GC gc = new GC(image);
			SWTGraphics graphics = new SWTGraphics(gc);
			try {
				Rectangle bounds = f.getBounds();
				graphics.translate(bounds.x < 0 ? -bounds.x : 0, bounds.y < 0 ? -bounds.y : 0);
				f.paint(graphics);
			} finally {
				graphics.dispose();
				gc.dispose();
			}
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			loader.save(path, SWT.IMAGE_JPEG);
		} finally {
			image.dispose();
		}
	}
}
