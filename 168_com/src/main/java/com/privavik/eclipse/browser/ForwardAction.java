/*
 * Toolbar action that moves the view's browser forward one page in its history. Its normal, hover
 * and disabled icons are looked up by file name in the plugin image registry.
 */
package com.privavik.eclipse.browser;

class ForwardAction extends BrowserAction {

	public ForwardAction(HTMLView htmlView) {
		super(htmlView, Messages.ForwardAction_text);
		setHoverImageDescriptor(getImageDescriptor("forward_hover.gif")); //$NON-NLS-1$
	   	setImageDescriptor(getImageDescriptor("forward.gif")); //$NON-NLS-1$
	   	setDisabledImageDescriptor(getImageDescriptor("forward_disabled.gif")); //$NON-NLS-1$
		setToolTipText(Messages.ForwardAction_tooltip);
	}

	public void run() {
	    // The action reaches the browser through the view, so it relies on the view having created
	    // its viewer first.
	    getView().getViewer().forward();
	}
}
