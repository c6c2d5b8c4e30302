package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;

import javax.websocket.Session;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opens in an editor the source file that a browser asked for ("openFile"): the file of the file
 * id, or else the file that holds the element id. Runs on the UI thread.
 */
public class OpenFileRunnable implements Runnable {

	private final String fileId;
	private final String elementId;
	private final Session session;

	public OpenFileRunnable(String fileId, String elementId, Session session) {
		this.fileId = fileId;
		this.elementId = elementId;
		this.session = session;
	}

	@Override
	public void run() {
		try {
			LPFileID lpFileID = fileId != null ? new LPFileID(fileId) : new LPElementID(elementId).toFileID();
			IFile file = LPMappingService.getInstance().getFileForID(lpFileID);
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (file == null || window == null || window.getActivePage() == null) {
				return;
			}
			IDE.openEditor(window.getActivePage(), file, true);
			window.getShell().forceActive();
		} catch (LivePreviewCoreException | PartInitException e) {
			Activator.getDefault().log("Cannot open the file asked for by " + session.getId(), e);
		}
	}
}
