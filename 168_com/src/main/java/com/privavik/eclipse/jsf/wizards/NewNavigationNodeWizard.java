/*
 * Wraps a single page for picking a navigation start or end path in a web project. perform copies
 * the page's path into this wizard, where getPath reads it afterwards. setPages must run before
 * perform, because perform reads the page that setPages creates.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.eclipse.jdt.core.IJavaProject;

/**
 * Wizard that's used to define a navigation to or from an ad-hoc JSP.
 */

public final class NewNavigationNodeWizard extends JSFWizard {
	private final IWebProject webProject;
	private String path;
	private NewNavigationNodeWizardPage page;
	
	public NewNavigationNodeWizard(IWebProject theWebProject) {
		webProject = theWebProject;
		this.setWindowTitle(IWizardStrings.WIZARD_NAVIGATION_NODE);
	}
	
	public String getPath() {
		return path;
	}
	
    public boolean perform() {
        path = page.getPath();
        return true;
    }
	
    public void setPages() {
    	page = new NewNavigationNodeWizardPage();
    	addPage(page);
    }

	public IJavaProject getJavaProject() {
		return webProject.getJavaProject();
	}

	/**
	 * No faces config is tied to this wizard.
	 */
	public JSFConfig getConfig() {
		return null;
	}
}
