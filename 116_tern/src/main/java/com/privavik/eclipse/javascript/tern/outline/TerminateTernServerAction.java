/*
 * Toolbar action that, when run, disposes the tern server of the project it was built with; the
 * same project is used on every run.
 */
package com.privavik.eclipse.javascript.tern.outline;

import org.eclipse.jface.action.Action;

import tern.ITernProject;
import tern.eclipse.ide.ui.ImageResource;

public class TerminateTernServerAction extends Action {
    
	private final ITernProject project;
	
	public TerminateTernServerAction(ITernProject project) {
		this.project = project;
		super.setText("Stop");
		super.setToolTipText("Terminate completion proposals computer process.");
		super.setImageDescriptor(ImageResource.getImageDescriptor("stop_enabled"));
	}
	
	@Override
	public void run() {
		project.disposeServer();
	}

}
