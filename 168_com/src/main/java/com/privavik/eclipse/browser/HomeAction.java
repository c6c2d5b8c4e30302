/*
 * Action that sends the browser back to the address last set as input, through HTMLViewer.home().
 * home() returns false and loads nothing if no input was ever set.
 */
package com.privavik.eclipse.browser;

class HomeAction extends BrowserAction {

	public HomeAction(HTMLView htmlView) {
		super(htmlView, Messages.HomeAction_text);
		setEnabled(true);
		setHoverImageDescriptor(getImageDescriptor("clcl16/home_nav.gif")); //$NON-NLS-1$
	   	setImageDescriptor(getImageDescriptor("elcl16/home_nav.gif")); //$NON-NLS-1$
	   	setDisabledImageDescriptor(getImageDescriptor("dlcl16/home_nav.gif")); //$NON-NLS-1$
		setToolTipText(Messages.HomeAction_tooltip);
	}

	public void run() {
	    // No result is checked, so a view whose viewer was never given input simply stays on its
	    // current page.
	    getView().getViewer().home();
	}
}
