/*
 * Action that halts the page load in progress. HTMLView enables it when a location starts changing
 * and disables it once the location has changed.
 */
package com.privavik.eclipse.browser;

class StopAction extends BrowserAction {

	public StopAction(HTMLView htmlView) {
		super(htmlView, Messages.StopAction_text);
		setEnabled(true);
		setHoverImageDescriptor(getImageDescriptor("stop_hover.gif")); //$NON-NLS-1$
	   	setImageDescriptor(getImageDescriptor("stop.gif")); //$NON-NLS-1$
	   	setDisabledImageDescriptor(getImageDescriptor("stop_disabled.gif")); //$NON-NLS-1$
		setToolTipText(Messages.StopAction_tooltip);
	}

	public void run() {
	    getView().getViewer().stop();
	}
}
