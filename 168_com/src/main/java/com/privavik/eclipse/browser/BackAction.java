/*
 * Toolbar action that moves the view's browser back one page in its history. Its normal, hover and
 * disabled icons are looked up by file name in the plugin image registry.
 */
package com.privavik.eclipse.browser;

class BackAction extends BrowserAction {

	public BackAction(HTMLView htmlView) {
		super(htmlView, Messages.BackAction_text);
		setHoverImageDescriptor(getImageDescriptor("backward_hover.gif")); //$NON-NLS-1$
	   	setImageDescriptor(getImageDescriptor("backward.gif")); //$NON-NLS-1$
	   	setDisabledImageDescriptor(getImageDescriptor("backward_disabled.gif")); //$NON-NLS-1$
		setToolTipText(Messages.BackAction_tooltip);
	}

	public void run() {
	    // The action reaches the browser through the view, so it relies on the view having created
	    // its viewer first.
	    getView().getViewer().back();
	}
}
