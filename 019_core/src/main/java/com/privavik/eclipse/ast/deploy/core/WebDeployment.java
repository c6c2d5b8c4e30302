/*
 * Tracks the deployment of one web project to an application server, either packaged as an archive
 * or exploded into a directory, and saves its context roots in the plugin preference store next to
 * the base deployment state. Resource and class events either mark a packaged deployment out of
 * date or copy compiled class files from source output folders into WEB-INF/classes under the
 * deployment path. After a full resync, leftover classes, dependent jar projects and classpath
 * libraries are placed under WEB-INF according to the web project's flags. For a deployment inside
 * an EAR (module deployment), read() swaps the project for the matching web module of the EAR, and
 * the packaged export and the undeploy on a context root change are skipped.
 */
package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.ast.deploy.core.packaging.PackageUtils;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.ui.preference.PropertiesLinkDialog;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.EARProject;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.WebProjectModule;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

public class WebDeployment extends ModuleDeployment {

	/**
	 * Returned by getTypeIdentifier to name this kind of deployment.
	 */
	public final static String TYPE_ID = "WebDeployment";
	/**
	 * Properties page that the dialog shown for a missing web root links to.
	 */
	protected final static String WEB_PROJ_PROP_PAGE_ID = "com.privavik.eclipse.j2eedt.ui.dialog.WebProjectPropertiesPage1";

	/**
	 * Copied from the web project when constructed, refreshed by contextRootChanged, and saved
	 * under the key "<uniqueKey>.contextRoot".
	 */
	private String contextRoot;
	/**
	 * Starts as the unique key given to the full constructor, and is consulted by hasContextRoot
	 * only when the caller asks for the alternative.
	 */
	private String altContextRoot;

	public WebDeployment(EARProject earProject, IWebProject webProject, IAppServer appServer, IPath deploymentPath, String uniqueKey, boolean copyResources, boolean isUIThread) throws PrivavikCoreException {
		super(earProject, webProject, appServer, deploymentPath, copyResources, isUIThread);
		this.contextRoot = webProject.getContextRoot();
		this.altContextRoot = uniqueKey;
		// Runs after both context roots are assigned, so anything store() saves from this object
		// already sees them.
		store();
	}
	
	public WebDeployment(EARProject earProject, IWebProject webProject, IAppServer appServer) throws PrivavikCoreException {
		// No deployment path and no unique key, so altContextRoot starts as null, and resources
		// are not copied.
		this(earProject, webProject, appServer, null, null, false, false);
	}
	
	/**
	 * Both context roots stay null here; read(uniqueKey) fills them from the preference store.
	 */
	public WebDeployment(String uniqueKey) {
		super(uniqueKey);
	}

	public IWebProject getWebProject() {
		IJ2EEProject project = getProject();
		// read() makes an EAR's web module the project: it stands for its web project
		if (project instanceof WebProjectModule)
			return ((WebProjectModule) project).getWebProject();
		return (IWebProject) project;
	}
	
	public String getAltContextRoot() {
		return altContextRoot;
	}
	
	public String getContextRoot() {
		return contextRoot;
	}
	
	public void setAltContextRoot(String altContextRoot) {
		this.altContextRoot = altContextRoot;
	}
	
	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}
	
	/**
	 * Packaged deployments have no per-file target, so null is returned. A resource from another
	 * project that is listed as one of the web project's jar projects yields null when all jar
	 * projects are ignored, and null plus an out-of-date flag when they are all jarred. In every
	 * other case the resource is mapped as a web root resource. Example: a file in jar project
	 * "util" with jar-all set marks the deployment out of date and returns null.
	 */
	public IPath computeResourceDeployedPath(IResource resource) {
		if (isPackaged())
			return null;

		// check resources that belong to a project other than the web project
		IProject project = resource.getProject();
		if (!project.equals(getProject().getProject())) {
			// is contained in an extra jar project
			String[] jarProjectNames = getWebProject().getJarProjectNames();
			for (String name : jarProjectNames) {
				if (project.getName().equals(name)) {
					if (getWebProject().isIgnoreAllJarProjects())
						return null;
					if (getWebProject().isJarAllJarProjects()) {
						setUptoDate(false);
						return null;
					}
					break;
				}
			}
		}
		// deploy normal resources included in web root
		return DeploymentUtil.webProjectResourcePath2DeployPath(
				getWebProject(), resource, getDeploymentPath());
	}

	/**
	 * Unlike the resource variant, this skips the jar project check, so the path is taken as lying
	 * inside the web project.
	 */
	public IPath computeResourceDeployedPath(IPath projectRelativeResourcePath) {
		if (isPackaged())
			return null;
		return DeploymentUtil.webProjectResourcePath2DeployPath(
				getWebProject(), projectRelativeResourcePath,
				getDeploymentPath());
	}

	/**
	 * Example: contextRoot "shop" and altContextRoot "key1" give false for ("key1", false) and
	 * true for ("key1", true); a null argument matches nothing.
	 */
	public boolean hasContextRoot(String contextRoot, boolean useAlt) {
		boolean matches = this.contextRoot != null
				&& this.contextRoot.equals(contextRoot);
		if (!matches && useAlt && this.altContextRoot != null)
			matches = this.altContextRoot.equals(contextRoot);
		return matches;
	}

	protected IPath getProjectDeployFromOSPath() {
		// Packaged deployments copy from no OS folder, so null is returned for them.
		return isExploded() ? getWebProject().getWebRootOSPath() : null;
	}

	protected IContainer getProjectDeployFromContainer() {
		IPath webRootPath = getWebProject().getWebRootPath();
		// An empty web root path means the project folder itself is the web root.
		IContainer webRoot = webRootPath.segmentCount() > 0 ? getWebProject()
				.getProject().getFolder(webRootPath) : getWebProject()
				.getProject();
		if (isExploded() && !webRoot.exists()) {
			// The error dialog must run on the display thread, and syncExec blocks until the user
			// closes it; the missing container is still returned afterward.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					String message = MessageFormat
							.format(
									Messages.NewDeploymentWizard_dialog_webrootdir_notfound_message,
									getWebProject().getName())
							+ "\n"; //$NON-NLS-1$
					PropertiesLinkDialog dlg = new PropertiesLinkDialog(
							UIUtil.getActiveShell(),
							"", null, message, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0, null, false,
							WEB_PROJ_PROP_PAGE_ID, getWebProject().getProject());
					dlg.setPreLinkText(Messages.NewDeploymentWizard_dialog_pre_link_text);
					dlg.setLinkText(Messages.NewDeploymentWizard_dialog_link_text);
					dlg.setPostLinkText(MessageFormat.format(
									Messages.NewDeploymentWizard_dialog_post_link_text,
									getWebProject().getName()));
					dlg.open();
				}
			});
		}
		return webRoot;
	}

	protected void validateAppServerType(IAppServer appServer)
			throws PrivavikCoreException {
		// no validation required for web deployments
	}

	protected boolean deployAsPackageArchive(IProgressMonitor monitor)
			throws PrivavikCoreException {
		// Module deployments are packaged through their EAR, so they export nothing here and
		// report false.
		boolean result = false;
		if (!isModuleDeployment()) {
			result = exportWebProjectAsPackaged(getWebProject(),
					getDeploymentPath(), getServerId(), monitor);
			// Both the deployed flag and the up-to-date flag follow the export result, so a failed
			// export leaves the deployment marked stale.
			setDeployed(result);
			setUptoDate(result);
		}
		return result;
	}

	public boolean resourceRenamed(IPath oldProjRelativeResourcePath,
			IResource newResource, IProgressMonitor monitor)
			throws PrivavikCoreException {
		// A packaged archive cannot be patched file by file, so it is only marked out of date for
		// a later repackage.
		if (isPackaged()) {
			setUptoDate(false);
			return false;
		}

		// a rename of the web root folder itself is not handled here
		if (newResource.getFullPath().equals(
				getWebProject().getFullWebRootPath())) {
			return false;
		}

		return super.resourceRenamed(oldProjRelativeResourcePath, newResource,
				monitor);
	}

	public boolean contextRootChanged(IProgressMonitor monitor)
			throws PrivavikCoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// Re-reads the context root from the project before any undeploy, so the stored value
		// matches the project afterward.
		setContextRoot(getWebProject().getContextRoot());
		if (!isModuleDeployment()) {
			// One unit of the caller's monitor is given to the undeploy; module deployments skip
			// it, and the method reports true either way.
			undeploy(true, !shouldOverwrite(), new SubProgressMonitor(monitor,
					1));
		}
		return true;
	}

	public void doProjectTypeSpecificPostResyncAll(IProgressMonitor monitor)
			throws IOException, PrivavikCoreException {
		// deploy any files in WebRoot/WEB-INF/classes folder not in output
		// folder
		try {
			// A CoreException from copying classes is only logged, so dependent projects and
			// libraries are still deployed; IOExceptions still propagate.
			PackageUtils.deployWebDeploymentClasses(getWebProject(),
					getDeploymentPath(), getPackagingFilter(), monitor);
		} catch (CoreException e) {
			// log & continue (best-effort)
			DeploymentCore.getDefault().log(e);
		}
		deployDependentProjects(monitor);
		deployClasspathLibraries(monitor);
	}

	private void deployDependentProjects(IProgressMonitor monitor)
			throws IOException {
		// Deploy other dependent JAR based projects as JARs or
		// exploded into classes
		if (getWebProject().isJarAllJarProjects()) {
			PackageUtils.jarDependentProjects(getWebProject(),
					getDeploymentPath().append("WEB-INF").append("lib"), //$NON-NLS-1$ //$NON-NLS-2$
					getPackagingFilter(), monitor);
		} else if (getWebProject().isExplodeJarProjects()) {
			PackageUtils.explodeDependentProjects(getWebProject(),
					getDeploymentPath().append("WEB-INF").append("classes"), //$NON-NLS-1$ //$NON-NLS-2$
					getPackagingFilter(), monitor);
		}
	}

	private void deployClasspathLibraries(IProgressMonitor monitor) throws IOException {
		IWebProject webProject = getWebProject();
		// The four library flags are checked independently, and each one that is set adds its jars
		// to the same WEB-INF/lib folder.
		if (webProject.isDeployJarsOnClasspath()) {

			PackageUtils.deployJarsOnClasspath(webProject,
					getDeploymentPath().append("WEB-INF").append("lib"),
					getPackagingFilter(), 
					getServerId(), monitor);
		}
		if (webProject.isDeployUserLibsOnClasspath()) {
			PackageUtils.deployUserLibsOnClasspath(webProject,
					getDeploymentPath().append("WEB-INF").append("lib"), //$NON-NLS-1$ //$NON-NLS-2$
					getServerId(), getPackagingFilter(), monitor);
		}

		if (webProject.isDeployExportedJars()) {
			DeploymentUtil
					.deployExportedJars(
							webProject, 
							getDeploymentPath().append("WEB-INF")
									.append("lib"), getPackagingFilter(), //$NON-NLS-1$ //$NON-NLS-2$
							monitor);
		}

		if (webProject.isDeployExportedUserLibs()) {
			PackageUtils.deployExportedUserLibs(webProject,
					getDeploymentPath().append("WEB-INF").append("lib"), //$NON-NLS-1$ //$NON-NLS-2$
					getPackagingFilter(), monitor);
		}
	}

	protected String getTypeIdentifier() {
		return TYPE_ID;
	}

	protected Map getPreferenceValueMap() {
		// Keys are prefixed with the unique key, for example "dep1.contextRoot"; null values are
		// stored as empty strings, so read() sees them as empty.
		Map map = super.getPreferenceValueMap();
		String contextRoot = getContextRoot();
		map.put(getUniqueKey() + ".contextRoot", contextRoot == null ? "" //$NON-NLS-1$ //$NON-NLS-2$
				: contextRoot);
		String altContextRoot = getAltContextRoot();
		map.put(getUniqueKey() + ".altContextRoot", altContextRoot == null ? "" //$NON-NLS-1$ //$NON-NLS-2$
				: altContextRoot);
		return map;
	}

	protected boolean read(String uniqueKey) {
		if (super.read(uniqueKey)) {
			IPreferenceStore prefs = DeploymentCore.getDefault()
					.getPreferenceStore();
			setContextRoot(prefs.getString(uniqueKey + ".contextRoot")); //$NON-NLS-1$
			setAltContextRoot(prefs.getString(uniqueKey + ".altContextRoot")); //$NON-NLS-1$
			// Stored empty values, including saved nulls, fall back to the project's current
			// context root, read before any module swap.
			if (getContextRoot() == null || getContextRoot().length() == 0) {
				setContextRoot((getWebProject().getContextRoot()));
			}
			if (isModuleDeployment()) {
				// Find project on related EAR
				WebProjectModule modules[] = getEARProject()
						.getWebProjectModules();
				WebProjectModule earModule = null;
				// The EAR module is matched by name against this deployment's name; if none
				// matches, the error is logged and the original project is kept.
				for (WebProjectModule m : modules) {
					if (m.getName().equals(getName())) {
						earModule = m;
						break;
					}
				}
				if (earModule != null) {
					setProject(earModule);
				} else {
					DeploymentCore
							.getDefault()
							.log(
									"#read - No WebModule found on EAR for project: " + getProject().getName()); //$NON-NLS-1$
				}
			}
			return true;
		}
		return false;
	}

	public boolean exportWebProjectAsPackaged(final IWebProject webProject,
			IPath targetPath, String serverId, IProgressMonitor mon) {
		// A null monitor is replaced before beginTask, and done() runs in finally whether the
		// export succeeds or fails.
		IProgressMonitor base = Util.initProgressMonitorIfNull(mon);
		base.beginTask(
				MessageFormat.format(
						Messages.DeploymentPackager_taskname_exporting_war, webProject.getName()), 10);
		try {
			PackageUtils.exportWebProject(this, webProject, targetPath,
					serverId, true, getPackagingFilter(), base);
			return true;
		} catch (Throwable t) {
			DeploymentCore.getDefault()
					.log("Build Exception", t); //$NON-NLS-1$
		} finally {
			base.done();
		}
		return false;
	}

	public boolean classRenamed(IPath oldProjRelativePath, IResource newRes,
			IProgressMonitor monitor) throws PrivavikCoreException {

		// prefer publishing to deletion in case of the move
		if (isPackaged()) {
			setUptoDate(false);
			return false;
		}

		// The new class is copied before the old one is removed, so a failed copy leaves the old
		// deployed class in place.
		if (!copyClass(newRes))
			return false;

		// The old path is project-relative, so it is rebuilt as a full workspace path under the
		// web project before mapping.
		if (!deleteClass(getWebProject().getProject().getFullPath().append(oldProjRelativePath)))
			return false;

		return true;
	}

	public boolean classAdded(IResource addedRes, IProgressMonitor monitor)
			throws PrivavikCoreException {
		if (isPackaged()) {
			setUptoDate(false);
			return false;
		}
		return copyClass(addedRes);
	}

	public boolean classDeleted(IResource removedRes, IProgressMonitor monitor)
			throws PrivavikCoreException {
		if (isPackaged()) {
			setUptoDate(false);
			return false;
		}
		return deleteClass(removedRes);
	}

	private boolean deleteClass(IResource removedRes)
			throws PrivavikCoreException {
		// ignore folder deletion
		if (removedRes.getType() != IResource.FILE)
			return false;
		deleteClass(removedRes.getFullPath());
		return true;
	}

	private boolean deleteClass(IPath fullSrcFilePath)
			throws PrivavikCoreException {
		try {
			// determine source and destination paths
			IPath[] paths = getClassPaths(fullSrcFilePath);
			if (paths == null)
				return false;

			// Only the destination is needed to delete, so a null source path (no accessible
			// output file) does not stop deletion.
			IPath dstPath = paths[1];
			File dstFile = dstPath.toFile();
			DeploymentUtil.deleteFile(dstFile, getPackagingFilter());
			return true;
		} catch (CoreException e) {
			throw new PrivavikCoreException(e);
		}
	}

	public boolean classChanged(IResource changedRes, IProgressMonitor monitor)
			throws PrivavikCoreException {
		if (isPackaged()) {
			setUptoDate(false);
			return false;
		}
		return copyClass(changedRes);
	}

	private boolean copyClass(IResource srcRes) throws PrivavikCoreException {
		try {
			// Folders, files outside any mapped source folder and files with no accessible
			// compiled output all count as success without copying.
			if (srcRes.getType() == IResource.FILE) {
				// determine source and destination paths
				IPath[] paths = getClassPaths(srcRes.getFullPath());
				if (paths == null || paths[0] == null)
					return true;

				IPath sourcePath = paths[0];
				IPath dstPath = paths[1];

				File srcFile = sourcePath.toFile();
				File dstFile = dstPath.toFile();
				try {
					DeploymentUtil.copyFile(srcFile, dstFile,
							getPackagingFilter());
				} catch (IOException e) {
					throw new PrivavikCoreException(e);
				}
			}
			return true;
		} catch (CoreException e) {
			throw new PrivavikCoreException(e);
		}
	}

	// deployment source file, deployment destination file
	private IPath[] getClassPaths(IPath fullSrcFilePath) throws CoreException {
		IPath[] paths = null;
		// determine source and destination paths
		IContainer[] srcFolders = getWebProject().getSourceFolders();
		for (IContainer srcFolder : srcFolders) {
			IContainer outFolder = DeploymentUtil.getOutputFolder(srcFolder);
			// if source/classes map to the web root, ignore (the class or
			// resource will be picked up as a normal web context resource)
			if (outFolder == null
					|| getWebProject().getWebRootPath().isPrefixOf(
							outFolder.getProjectRelativePath())) {
				continue;
			}
			IPath fullSrcFolder = srcFolder.getFullPath();
			if (fullSrcFolder.isPrefixOf(fullSrcFilePath)) {
				IPath prjRelPath = toClassPath(fullSrcFolder, fullSrcFilePath);
				IFile out = outFolder.getFile(prjRelPath);
				IPath sourcePath = null;
				if (out.isAccessible()) {
					sourcePath = out.getLocation();
				}
				// deploy the file itself
				IPath destAbsPath = getDeploymentPath().append(
						"WEB-INF/classes").append(prjRelPath); //$NON-NLS-1$
				paths = new IPath[] { sourcePath, destAbsPath };
			}
		}
		return paths;
	}

	/**
	 * Example: /P/src/a/B.java under /P/src (2 segments) becomes a/B.java and then a/B.class;
	 * other extensions such as a/app.properties are kept as they are.
	 */
	private IPath toClassPath(IPath fullSrcFolder, IPath fullSrcFilePath) {
		IPath clsPath = fullSrcFilePath
				.removeFirstSegments(fullSrcFolder.segmentCount());
		if ("java".equalsIgnoreCase(clsPath.getFileExtension())) { //$NON-NLS-1$
			clsPath = clsPath.removeFileExtension().addFileExtension("class"); //$NON-NLS-1$
		}
		return clsPath;
	}

}
