package com.privavik.eclipse.jsf.modeler.policy;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.jsf.Messages;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

public class JSFFileDropTargetListener extends AbstractTransferDropTargetListener
{

	/**
	 * Creates a new <code>TransferDropTargetListener</code> with the given viewer
	 * and transfer.
	 * @param viewer  the EditPartViewer
	 * @param xfer  the Transfer
	 */
	public JSFFileDropTargetListener(EditPartViewer viewer, Transfer xfer)
	{
		super(viewer, xfer);
	}

	/**
	 * Creates a new <code>JSFFileDropTargetListener</code> with the
	 * given viewer and a FileTransfer.
	 * @param viewer  the EditPartViewer
	 */
	public JSFFileDropTargetListener(EditPartViewer viewer)
	{
		super(viewer, FileTransfer.getInstance());
	}

	/**
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#createTargetRequest()
	 */
	protected Request createTargetRequest()
	{
		return new JSFFileRequest();
	}

	/**
	 * Convenience method which returns the JSFFileRequest used when targeting.
	 * @return  the JSFFileRequest
	 */
	protected JSFFileRequest getFileRequest()
	{
		return (JSFFileRequest) getTargetRequest();
	}	

	/**
	 * Updates the location of the request with the current drop location.
	 */
	protected void updateTargetRequest()
	{
		// Called on each drag event, so the request always carries the latest drop location.
		getFileRequest().setLocation(getDropLocation());
	}

	/* (non-JavaDoc)
	 * Marks the drag as a copy operation before delegating to the superclass.
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#handleDragOver()
	*/
	protected void handleDragOver()
	{
		// Set before super so every drag over the diagram is reported as a copy, whatever the
		// modifier keys.
		getCurrentEvent().detail = DND.DROP_COPY;
        
		super.handleDragOver();
	}

	/**
	 * Called when a drop occurs. Updates the event's <code>data</code> into the request, and then
	 * calls super. Reports an error if more than one file is dropped.
	 */
	public void handleDrop()
	{
		// FileTransfer delivers an array of paths; only exactly one is accepted, and for zero or
		// several super.handleDrop is skipped, so no command runs.
		String [] strings =( String[] ) getCurrentEvent().data ;
		if( strings.length == 1 )
		{
			// The path must be in the request before super runs, because super builds and executes
			// the command from it.
			getFileRequest().setData( strings[ 0 ]);
			
			super.handleDrop();
		}
		else
		{
			// The error dialog is queued on the display so it opens after drop handling has
			// returned.
			SWTUtil.postOnDisplayQueue( new Runnable()
				{
					public void run()
					{					
						MessageDialog.openError (
							UIUtil.getActiveShell(), 
							Messages.JSFFileDropTargetListener_title_error_dialog, 
							Messages.JSFFileDropTargetListener_error_only_one_file_allowed );
					}
				});
		}
	}	
	
	/**
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#isEnabled(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	public boolean isEnabled( DropTargetEvent event )
	{
		return super.isEnabled( event );
	}
}
