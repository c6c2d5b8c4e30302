package com.privavik.eclipse.blue.ejbdeploy;

import com.privavik.eclipse.j2eedt.core.IEJBProject;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The EJB deploy settings of an EJB project; one without settings of its own takes those of the
 * enterprise application it is deployed in (null: none).
 */
public class EJBDeployEJBProject extends EJBDeployAbstractProject {

	private final EJBDeployEARProject ear;

	public EJBDeployEJBProject(IEJBProject project, EJBDeployEARProject ear) {
		super(project.getProject());
		this.ear = ear;
	}

	@Override
	protected IEclipsePreferences getSettings() {
		IEclipsePreferences own = getOwnSettings();
		return own != null || ear == null ? own : ear.getSettings();
	}
}
