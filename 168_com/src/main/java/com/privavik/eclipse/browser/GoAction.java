/*
 * Go button for the viewer's own address bar, which loads whatever text is in the address combo.
 * Unlike the other navigation actions, it holds the HTMLViewer directly rather than the view,
 * because the viewer creates it while building its own controls.
 */
package com.privavik.eclipse.browser;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

class GoAction extends Action {

	private HTMLViewer viewer;
	
	public GoAction(HTMLViewer htmlViewer) {
		super(Messages.GoAction_text); 
		this.viewer = htmlViewer;
		setEnabled(true);
		setHoverImageDescriptor(getImageDescriptor("go_hover.gif")); //$NON-NLS-1$
	   	setImageDescriptor(getImageDescriptor("go.gif")); //$NON-NLS-1$
	   	setDisabledImageDescriptor(getImageDescriptor("go_disabled.gif")); //$NON-NLS-1$
		setToolTipText(Messages.GoAction_tooltip);
	}

	public void run() {
		// setInput ignores blank text, so Go on an empty combo loads nothing and leaves the
		// address history as it was.
		viewer.setInput(viewer.getAddressCombo().getText());
	}

   ImageDescriptor getImageDescriptor(String relativePath) {
   		return BrowserPlugin.getDefault().getImageRegistry().getDescriptor(relativePath);
   }

}
