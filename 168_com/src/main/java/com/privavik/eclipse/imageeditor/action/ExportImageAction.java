/*
 * Menu action that runs an export on the Swing event thread and then reports back on the SWT
 * display thread. A successful export tells the editor to finish its save-as, and a failed one
 * shows an error dialog.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.ie.CompositionController;

import javax.swing.SwingUtilities;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * A menu action that performs an image export operation
 */
public class ExportImageAction extends ImageEditorAction   {

    private CompositionController.ExportAction exportAction;
    private ImageEditor imageEditor;
    
    public ExportImageAction(ImageEditor theEditor, CompositionController.ExportAction theAction, String theExportId, String theName)    {
        super(theName);
        setId(theExportId);
        setText(theName);
        exportAction = theAction;
        imageEditor = theEditor;
    }
    
    public void basicRun()	{
        if (exportAction != null)   {
        	SwingUtilities.invokeLater(new Runnable() {
        		public void run()	{
		            // The one-element array carries the export result from the Swing thread into
		            // the SWT runnable, because an anonymous class can only read final locals.
		            final boolean[] result = new boolean[1];
		        	
		        	result[0] = exportAction.doExport();
		        	// Editor calls and dialogs belong on the SWT thread, so the outcome is posted
		        	// there instead of being handled on the Swing thread.
		        	SWTUtil.postOnDisplayQueue(new Runnable()	{
		        		public void run()	{
				            if (result[0])  {
				                //Tell the editor we're done with our export
				                finishExport();
				            }
				            else    {
								MessageDialog.openError(Util.getActiveShell(), 
										Messages.getString("ExportImageAction_MyEclipse_Image_Editor"),
										IMEMessages.getString("imageeditor.export.image.error"));
				            }
		        		}
		        	});
	        	}
        	});
        }
    }

    protected void finishExport()	{
        imageEditor.finishSaveAs();
    }
}
