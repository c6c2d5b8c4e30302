package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.ast.deploy.core.packaging.PackageUtils;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.EARProject;
import com.privavik.eclipse.j2eedt.core.EJBProject;
import com.privavik.eclipse.j2eedt.core.WebProjectModule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The deployment of an EAR project: the EAR project's own files, each web module as
 * <name>.war and each EJB module as <name>.jar; copied into the deployment directory (exploded) or
 * written as one archive at the deployment path (packaged).
 */
public class EARDeployment extends Deployment {

	public static final String TYPE_ID = "EARDeployment"; //$NON-NLS-1$

	public EARDeployment(EARProject earProject, IAppServer server, IPath path, boolean exploded)
			throws PrivavikCoreException {
		super(earProject, server, path, exploded);
	}

	public EARDeployment(String uniqueKey) {
		super(uniqueKey);
	}

	public EARProject getEARProject() {
		return (EARProject) getProject();
	}

	public boolean isModuleDeployment() {
		return false;
	}

	protected IContainer getProjectDeployFromContainer() {
		return getProject().getProject();
	}

	protected IPath getProjectDeployFromOSPath() {
		return isExploded() ? getProject().getProjectOSPath() : null;
	}

	protected boolean deployAsExplodedArchive(IProgressMonitor monitor) throws PrivavikCoreException {
		return resyncAll(monitor);
	}

	public void doProjectTypeSpecificPostResyncAll(IProgressMonitor monitor) throws IOException, PrivavikCoreException {
		writeModules(getDeploymentPathAsFile(), monitor);
	}

	protected boolean deployAsPackageArchive(IProgressMonitor monitor) throws PrivavikCoreException {
		monitor = monitor != null ? monitor : new NullProgressMonitor();
		File staging = null;
		try {
			staging = Files.createTempDirectory("ear").toFile(); //$NON-NLS-1$
			DeploymentUtil.copyContainer(getProjectDeployFromContainer(), staging.getPath(), getPackagingFilter(), monitor);
			writeModules(staging, monitor);
			PackageUtils.zipDirectory(staging, getDeploymentPathAsFile());
		} catch (IOException e) {
			throw new PrivavikCoreException(e);
		} finally {
			if (staging != null)
				FileUtils.deleteQuietly(staging);
		}
		setDeployed(true);
		setUptoDate(true);
		return true;
	}

	/** The EAR's modules into the directory: web modules as WARs, EJB modules as jars. */
	protected void writeModules(File directory, IProgressMonitor monitor) throws IOException, PrivavikCoreException {
		EARProject ear = getEARProject();
		for (WebProjectModule module : ear.getWebProjectModules()) {
			try {
				PackageUtils.exportWebProject(this, module.getWebProject(),
						new org.eclipse.core.runtime.Path(new File(directory, module.getName() + ".war").getPath()), //$NON-NLS-1$
						getServerId(), true, getPackagingFilter(), monitor);
			} catch (CoreException e) {
				throw new PrivavikCoreException(e);
			}
		}
		for (EJBProject ejb : ear.getEJBProjectModules()) {
			PackageUtils.jarContainer(PackageUtils.getOutputContainer(ejb.getProject()),
					new File(directory, ejb.getName() + ".jar"), getPackagingFilter()); //$NON-NLS-1$
		}
	}

	protected void validateAppServerType(IAppServer server) throws PrivavikCoreException {
	}

	protected String getTypeIdentifier() {
		return TYPE_ID;
	}
}
