/*
 * Contract a web service scenario wizard page implements, letting callers read its chosen
 * scenario, framework, project, WSDL and target server, and trigger finishing.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.easie.core.IAppServer;

import org.eclipse.core.resources.IProject;

public interface IWSScenarioWizardPage {

	public boolean isBottomUpScenario();
	public boolean createNewBean();
	public String getFrameworkId();
	public IProject getProject();
	public boolean isPageComplete();
	public Object[] getWSDLLocationAndType();
	public IAppServer getTargetServer();
	public void doFinish();
}
