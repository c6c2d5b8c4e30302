/*
 * Accepts files dragged onto a GEF viewer and turns each drop into a StrutsFileRequest. The base
 * listener asks createTargetRequest for the request, updateTargetRequest keeps its location
 * current during the drag, and handleDrop adds the file path just before the base class finds the
 * target and runs its command.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

	public class StrutsFileDropTargetListener extends AbstractTransferDropTargetListener {

		public StrutsFileDropTargetListener(EditPartViewer viewer, Transfer xfer){
			super(viewer, xfer);
		}
		
		public StrutsFileDropTargetListener(EditPartViewer viewer){
			super(viewer, FileTransfer.getInstance());
		}
		protected Request createTargetRequest() 
		{
			return new StrutsFileRequest();
		}
		
		protected StrutsFileRequest getStrutsFileRequest(){
			return (StrutsFileRequest) getTargetRequest();
		}
		
		protected void updateTargetRequest() 
		{
			getStrutsFileRequest().setLocation(getDropLocation());
		}
		
		protected void handleDragOver() {
			// Forcing copy means the drag source is not asked to delete the file after the drop.
			getCurrentEvent().detail = DND.DROP_COPY;
			super.handleDragOver();
		}
		
		public void handleDrop()
		{
			// FileTransfer delivers a String array of paths and only the first is kept. It must be
			// set before super.handleDrop so that the command built from the request sees the
			// path.
			getStrutsFileRequest().setData(((String[])(getCurrentEvent().data))[0]);
			super.handleDrop();
		}
		
		
	}
