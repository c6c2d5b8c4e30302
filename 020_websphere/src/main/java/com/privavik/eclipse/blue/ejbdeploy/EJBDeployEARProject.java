package com.privavik.eclipse.blue.ejbdeploy;

import com.privavik.eclipse.j2eedt.core.IEARProject;

/** The EJB deploy settings of an enterprise application project. */
public class EJBDeployEARProject extends EJBDeployAbstractProject {

	public EJBDeployEARProject(IEARProject project) {
		super(project.getProject());
	}
}
