package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.ast.deploy.core.packaging.PackageUtils;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.EARProject;
import com.privavik.eclipse.j2eedt.core.EJBProject;

import java.io.IOException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The deployment of an EJB project: its compiled classes (the Java output folder), copied into
 * the deployment directory or written as a jar at the deployment path.
 */
public class EJBDeployment extends ModuleDeployment {

	public static final String TYPE_ID = "EJBDeployment"; //$NON-NLS-1$

	public EJBDeployment(EARProject earProject, EJBProject ejbProject, IAppServer server, IPath path, boolean exploded)
			throws PrivavikCoreException {
		super(earProject, ejbProject, server, path, exploded, false);
	}

	public EJBDeployment(String uniqueKey) {
		super(uniqueKey);
	}

	protected IContainer getProjectDeployFromContainer() {
		return PackageUtils.getOutputContainer(getProject().getProject());
	}

	protected IPath getProjectDeployFromOSPath() {
		IContainer output = getProjectDeployFromContainer();
		return isExploded() && output != null ? output.getLocation() : null;
	}

	/** Standalone only: a module is packaged inside its EAR. */
	protected boolean deployAsPackageArchive(IProgressMonitor monitor) throws PrivavikCoreException {
		if (isModuleDeployment())
			return false;
		try {
			PackageUtils.jarContainer(getProjectDeployFromContainer(), getDeploymentPathAsFile(), getPackagingFilter());
		} catch (IOException e) {
			throw new PrivavikCoreException(e);
		}
		setDeployed(true);
		setUptoDate(true);
		return true;
	}

	protected void validateAppServerType(IAppServer server) throws PrivavikCoreException {
	}

	protected String getTypeIdentifier() {
		return TYPE_ID;
	}
}
