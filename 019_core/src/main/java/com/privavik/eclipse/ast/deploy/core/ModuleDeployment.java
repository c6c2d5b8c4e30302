package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.EARProject;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The deployment of a project that can be a module of an EAR (a web or an EJB project): standalone
 * when it has no EAR project, else a module deployment shown under the EAR's deployment. The EAR
 * project's name is stored with the deployment ("<key>.earProject").
 */
public abstract class ModuleDeployment extends Deployment {

	// no initializer: read() sets it while the Deployment(String) constructor runs
	private EARProject earProject;

	/**
	 * @param project the web or EJB project of the old J2EE model (an IJ2EEProject; a web project
	 *            is also handed in as the IWebProject it is)
	 * @param copyResources true for an exploded deployment (the project's files are copied), false
	 *            for a packaged one (an archive is written)
	 * @param isUIThread whether the caller runs on the UI thread; dialogs are posted to it either way
	 */
	public ModuleDeployment(EARProject earProject, IAdaptable project, IAppServer server, IPath path,
			boolean copyResources, boolean isUIThread) throws PrivavikCoreException {
		super((IJ2EEProject) project, server, path, copyResources);
		this.earProject = earProject;
		updateDeployIsOverProject();
	}

	public ModuleDeployment(String uniqueKey) {
		super(uniqueKey);
	}

	public EARProject getEARProject() {
		return earProject;
	}

	/** The deployment of this module's EAR project to the same server, if there is one. */
	public EARDeployment getEARDeployment() {
		return DeploymentManager.getDefault().getEARDeployment(earProject, getServerId());
	}

	public boolean isModuleDeployment() {
		return earProject != null;
	}

	protected boolean deployAsExplodedArchive(IProgressMonitor monitor) throws PrivavikCoreException {
		return resyncAll(monitor);
	}

	protected Map getPreferenceValueMap() {
		Map map = super.getPreferenceValueMap();
		if (getUniqueKey() != null)
			map.put(getUniqueKey() + ".earProject", earProject == null ? "" : earProject.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		return map;
	}

	protected boolean read(String uniqueKey) {
		String earName = DeploymentCore.getDefault().getPreferenceStore().getString(uniqueKey + ".earProject"); //$NON-NLS-1$
		earProject = earName.length() == 0 ? null : J2EECore.getDefault().getEARProject(earName);
		return super.read(uniqueKey);
	}
}
