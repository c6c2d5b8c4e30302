package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.erdesigner.ERDesignerEditor;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Saves the printable layers of the ER diagram as a JPEG file chosen by the user.
 */
public class ExportImageAction extends SelectionAction
{
	private ERDesignerEditor editorPart;

	/**
	 * Instantiate a new <code>SelectionAction</code>.
	 * @param part
	 *            The part which will use this action.
	 */
	public ExportImageAction(IWorkbenchPart part)
	{
		super(part);
		// The part must be an ERDesignerEditor, otherwise the cast throws ClassCastException.
		editorPart = (ERDesignerEditor)part;
		setImageDescriptor(ImageDescriptor.createFromURL(SQLExplorerImages.getExportIcon()));
		setText(Messages.ExportImageAction_text);
	}

	/**
	 * Enabled whatever the selection is, because the whole diagram is exported.
	 */
	protected boolean calculateEnabled()
	{
		return true;
	}
	
	public void run()
	{
		// The action does nothing when this call returns false.
		if (!vU.A__111164asdfae2342fa(true))
			return;		
	
		Shell shell = Display.getCurrent().getActiveShell();
		FileDialog fd = new FileDialog(shell, SWT.SAVE);
		String[] fileExtensions = new String[] {
			"*.jpg", "*.jpeg"
		};
		fd.setFilterExtensions(fileExtensions);
		String path = fd.open();
		if (Util.isNullOrEmpty(path))
			return;

		// if path doesn't end with the filter extension then add it
		path = path.trim();
		String pathLC = path.toLowerCase();
		String[] filterExtensions = fd.getFilterExtensions();
		String selectedSuffix = null;
		for(int i = 0; i < filterExtensions.length; ++i) {
			// substring(1) drops the leading "*". For example "*.jpeg" becomes ".jpeg", so
			// "Diagram.JPEG" matches because the path was lowercased. Without a match ".jpg" is
			// appended: "diagram" becomes "diagram.jpg" and "diagram.png" becomes
			// "diagram.png.jpg".
			if ( pathLC.endsWith(filterExtensions[i].substring(1))) {
				selectedSuffix = filterExtensions[i].substring(1);
				break;
			}
		}
		if (Util.isNullOrEmpty(selectedSuffix))
			path = path + ".jpg";
		
		try
		{
			// get the GraphicalViewer
			GraphicalViewer gv = editorPart.getGraphicalViewer();
	
			// find the draw2d figure corresponding to the printable layers
			LayerManager lm = (LayerManager)gv.getEditPartRegistry().get(LayerManager.ID);
			// PRINTABLE_LAYERS holds the diagram content without the handle and feedback layers.
			IFigure f = lm.getLayer(LayerConstants.PRINTABLE_LAYERS);
	
			// get the size of the drawn diagram
			Dimension sz = f.getSize();
	
			Display display = gv.getControl().getDisplay();
	
			// create a new image at the size of the diagram
			Image image = null;
			try {
				// SWT rejects a zero width or height with IllegalArgumentException, which reaches
				// the outer catch. Only SWTException gets the short message here.
				image = new Image(display, sz.width, sz.height);
			} catch (SWTException e) {
				MessageDialog.openError(null, Messages.ExportImageAction_dialog_error_exporting_image_title,
						Messages.ExportImageAction_dialog_error_exporting_image_message);
				return;
			}
			try {
			// create a new GC object using the image
			GC gc = new GC(image);
			try {
	
			// create another SWT graphics object using the GC we just created
			SWTGraphics graphics = new SWTGraphics(gc);
			try {
	
	        // get the diagram's bounds
	        Rectangle bounds = f.getBounds();
	
	        // prepare for translations of diagram 
	        int translateX = bounds.x < 0 ? -bounds.x : 0;
			// A negative origin is shifted so the figure's top-left lands at 0,0. For example
			// bounds.x = -40 translates by 40. Positive offsets are left as they are.
			int translateY = bounds.y < 0 ? -bounds.y : 0;
			graphics.translate(translateX, translateY);
	
	        // paint the diagram onto the graphics Object
			f.paint(graphics);
			} finally {
	
	        // remove the graphics object
			graphics.dispose();
			}
			} finally {
	
	        // remove the gc object
	        gc.dispose();
			}
					
			// Save as JPEG
			ImageLoader imageLoader = new ImageLoader();
	        // The image data is read only after the graphics and the GC are disposed, so all
	        // painting is finished.
	        imageLoader.logicalScreenWidth = sz.width;
	        imageLoader.logicalScreenHeight = sz.height;			
			imageLoader.data = new ImageData[] {image.getImageData()};			
			imageLoader.save(path, SWT.IMAGE_JPEG);
	
			} finally {
			// dispose of the image
			image.dispose();
			}
		} catch (Throwable e) {
			String msg = e.getMessage();
			// The reason text is added only when the exception carries a non-empty message.
			msg = Util.isNullOrEmpty(msg) ? "" : Messages.format(Messages.ExportImageAction_dialog_error_reason, msg);
			MessageDialog.openError(null, 
					Messages.ExportImageAction_dialog_error_exporting_image_title, 
					Messages.format(Messages.ExportImageAction_dialog_error_exporting_image, msg));
			SQLExplorerPlugin.error(Messages.ExportImageAction_error_saving_image, e);
		}
	}

}
