package com.privavik.eclipse.imageeditor.event;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Convenience implementation of the <code>IPartListener</code> interface, all methods
 * are no-ops.
 */
public class PartListenerAdapter implements IPartListener {

	  /* (non-Javadoc)
	   * @see org.eclipse.ui.IPartListener#partActivated(IWorkbenchPart)
	   */
	public void partActivated(IWorkbenchPart thePart) {
	}
	  /* (non-Javadoc)
	   * @see org.eclipse.ui.IPartListener#partBroughtToTop(IWorkbenchPart)
	   */
	public void partBroughtToTop(IWorkbenchPart thePart) {
	}
	  /* (non-Javadoc)
	   * @see org.eclipse.ui.IPartListener#partClosed(IWorkbenchPart)
	   */
	public void partClosed(IWorkbenchPart thePart) {
	}
	  /* (non-Javadoc)
	   * @see org.eclipse.ui.IPartListener#partDeactivated(IWorkbenchPart)
	   */
	public void partDeactivated(IWorkbenchPart thePart) {
	}
	  /* (non-Javadoc)
	   * @see org.eclipse.ui.IPartListener#partOpened(IWorkbenchPart)
	   */
	public void partOpened(IWorkbenchPart thePart) {
	}

}
