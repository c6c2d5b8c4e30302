/*
 * Action that reloads the current page through the viewer's refresh, which calls the SWT Browser's
 * refresh. HTMLView also registers it as the global refresh handler.
 */
package com.privavik.eclipse.browser;

class RefreshAction extends BrowserAction {

	public RefreshAction(HTMLView htmlView) {
		super(htmlView, Messages.RefreshAction_text);
		setEnabled(true);
		setHoverImageDescriptor(getImageDescriptor("refresh_hover.gif")); //$NON-NLS-1$
	   	setImageDescriptor(getImageDescriptor("refresh.gif")); //$NON-NLS-1$
	   	setDisabledImageDescriptor(getImageDescriptor("refresh_disabled.gif")); //$NON-NLS-1$
		setToolTipText(Messages.RefreshAction_tooltip);
	}

	public void run() {
	    getView().getViewer().refresh();
	}
}
