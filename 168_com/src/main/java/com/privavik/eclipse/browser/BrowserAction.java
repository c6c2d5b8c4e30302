/*
 * Base class for the view's navigation actions. It keeps the HTMLView that built it, so run() can
 * reach the viewer, and it looks up icons by file name in the plugin's shared image registry.
 */
package com.privavik.eclipse.browser;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

abstract class BrowserAction extends Action {
	
	private HTMLView view;
	
	protected BrowserAction(HTMLView view, String label) {
		super(label);
		this.view = view;
	}
	
	public HTMLView getView() {
		return view;
	}

   /**
    * The name must be a key that BrowserPlugin.initializeImageRegistry put in the registry.
    */
   ImageDescriptor getImageDescriptor(String relativePath) {
   		return BrowserPlugin.getDefault().getImageRegistry().getDescriptor(relativePath);
   }

}
