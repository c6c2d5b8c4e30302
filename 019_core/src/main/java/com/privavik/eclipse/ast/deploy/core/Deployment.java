/*
 * Records how one J2EE project is deployed to one application server and keeps the deployed copy
 * in step with the workspace. A deployment is built either from a project and server or from a
 * stored id of the form serverId.projectName, in which case its flags are read back from the
 * plugin preference store. Subclasses supply the exploded and packaged deploy steps, the type
 * identifier and the source folder, while this class runs the shared flow: server hooks, packaging
 * filter bracketing, error markers, listener events and the activeProcessState field that lets
 * deploy, undeploy and resyncAll tell whether they run inside a redeploy. Workspace change
 * callbacks copy, create, delete or rename single files in an exploded deployment directory,
 * whereas a packaged deployment is only flagged out of date. Every persisted value lives under the
 * key from getUniqueKey and is written by store() whenever the up-to-date flag flips or a deploy
 * succeeds.
 */
package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.ast.deploy.core.packaging.IPackagingFilter;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServer2;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Besides deploying, the class acts as a packaging contributor itself, relaying
 * beforePackagingStart to the contributors registered on it.
 */
public abstract class Deployment implements IPackagingContributor {

	public static boolean DEBUG = true;

	/**
	 * Marker attribute naming the server a problem marker belongs to; getErrorMarker treats a
	 * marker without it as the value "Any", which matches every server.
	 */
	public static final String MARKER_SERVER_ID = "DeploymentServerId";

	/**
	 * upToDateChanged fires only when setUptoDate actually changes the flag; redeployed fires
	 * after every redeploy that returns normally, failed ones included.
	 */
	interface DeploymentStatusListener {

		public void upToDateChanged(Deployment deployment, boolean uptodate);

		public void redeployed(Deployment deployment);
	}

	/**
	 * Process state values kept in activeProcessState. deploy only switches to DEPLOY from NONE,
	 * so a deploy nested in redeploy keeps REDPLOY, and resyncAll reads that state to skip wiping
	 * the target directory.
	 */
	public static final int ACTIVE_PROCESSSTATE_NONE = 0;

	public static final int ACTIVE_PROCESSSTATE_DEPLOY = 1;

	public static final int ACTIVE_PROCESSSTATE_UNDEPLOY = 2;

	public static final int ACTIVE_PROCESSSTATE_REDPLOY = 3;

	private int activeProcessState = ACTIVE_PROCESSSTATE_NONE;

	// project
	private String name;

	/**
	 * May be null while serverId is known; getServer resolves it lazily from the server registry.
	 */
	private IAppServer server;

	private String serverId;

	private IJ2EEProject project;

	/**
	 * File system target: a single archive file for a packaged deployment or a directory for an
	 * exploded one, as undeploy distinguishes.
	 */
	private IPath deploymentPath;

	// state variables
	private boolean exploded;

	private boolean upToDate;

	private boolean deployed;

	/**
	 * True when the deployment path lies inside the project's own OS folder; resource callbacks
	 * then return true without copying because the files are already in place.
	 */
	private boolean deployIsOverProject;

	private boolean configured;

	/**
	 * A transient deployment is never written to preferences and never has its error marker
	 * removed.
	 */
	private boolean transientDeployment;

	// configuration options
	private boolean shouldBackup;

	private boolean shouldOverwrite;

	/**
	 * Registration goes through addDeploymentStatusListener, which drops duplicates.
	 */
	private List deploymentStatusListeners = new ArrayList();

	protected List packagingContributors = new ArrayList();

	/**
	 * Chosen on first use by getPackagingFilter and cached afterwards.
	 */
	private IPackagingFilter packagingFilter;

	/**
	 * Guarded by the synchronized accessors; deploy raises it on entry and lowers it before
	 * notifying the manager.
	 */
	private boolean deploymentInProgress = false;

	protected abstract boolean deployAsExplodedArchive(IProgressMonitor monitor)
			throws PrivavikCoreException;

	protected abstract boolean deployAsPackageArchive(IProgressMonitor monitor)
			throws PrivavikCoreException;

	/**
	 * Packaged (not exploded) with no deployment path yet.
	 */
	protected Deployment(IJ2EEProject project, IAppServer server)
			throws PrivavikCoreException {
		this(project, server, null, false);
	}

	public Deployment(IJ2EEProject project, IAppServer server, IPath path,
			boolean exploded) throws PrivavikCoreException {
		this(project, server, path, exploded, false);
	}

	/**
	 * project must be non-null because its name is read here. The path and project are assigned
	 * before updateDeployIsOverProject, which needs both, and validateConfiguration then sets
	 * configured from the server, id and project.
	 */
	public Deployment(IJ2EEProject project, IAppServer server, IPath path,
			boolean exploded, boolean transientDeployment)
			throws PrivavikCoreException {
		this.project = project;
		this.server = server;

		deploymentPath = path;
		this.exploded = exploded;
		this.transientDeployment = transientDeployment;
		this.name = project.getName();
		serverId = server != null ? server.getId() : null;
		this.shouldBackup = true;
		this.upToDate = true;

		updateDeployIsOverProject();

		validateConfiguration();
	}

	/**
	 * Rebuilds a stored deployment from its id: "tomcat.MyWeb" gives serverId "tomcat" and, unless
	 * an IAppServer4 server derives the name itself, project name "MyWeb". The id must contain a
	 * dot or the first substring call throws.
	 */
	protected Deployment(String deploymentId) {
		serverId = deploymentId.substring(0, deploymentId.indexOf("."));
		server = EASIECore.getDefault().getServer(serverId);
		if (server instanceof IAppServer4) {
			IAppServer4 appServer4 = (IAppServer4) server;
			this.name = appServer4.projectNameFromDeploymentId(deploymentId);
		} else {
			this.name = deploymentId.substring(deploymentId.indexOf('.') + 1);
		}
		project = J2EECore.getDefault().getJ2EEProject(name);
		upToDate = true;
		// Preferences are read only for a usable configuration; the over-project flag is
		// recomputed afterwards because read replaces deploymentPath.
		if (validateConfiguration()) {
			read(deploymentId);
			updateDeployIsOverProject();
			configured = true;
		}
	}

	protected boolean validateConfiguration() {

		// Either a live server or just its id is enough, but a project is always required.
		configured = ((server != null) || (serverId != null))
				&& (project != null);
		return configured;
	}

	protected abstract void validateAppServerType(IAppServer server)
			throws PrivavikCoreException;

	public String getName() {
		return name;
	}

	public IJ2EEProject getProject() {
		return project;
	}

	public IJ2EEProject getRawProject() {
		return getProject();
	}

	public void setProject(IJ2EEProject project) {
		this.project = project;
	}

	/**
	 * Lazy lookup so a deployment restored before its server was registered can still resolve it
	 * later; stays null if the id is unknown.
	 */
	public IAppServer getServer() {
		if (server == null && serverId != null) {
			server = EASIECore.getDefault().getServer(serverId);
		}
		return server;
	}

	public String getServerId() {
		return serverId;
	}

	/**
	 * validateAppServerType may throw, in which case the current server and id are left as they
	 * were.
	 */
	public void setServer(IAppServer server) throws PrivavikCoreException {
		validateAppServerType(server);
		this.server = server;
		this.serverId = server.getId();
	}

	public IPath getDeploymentPath() {
		return deploymentPath;
	}

	public File getDeploymentPathAsFile() {
		IPath deploymentPath = getDeploymentPath();
		return (deploymentPath != null) ? new File(deploymentPath.toOSString())
				: null;
	}

	/**
	 * The over-project flag depends on the path, so it is recomputed on every change.
	 */
	public void setDeploymentPath(IPath path) {
		this.deploymentPath = path;

		updateDeployIsOverProject();
	}

	/**
	 * Looks only at markers of the deploy problem type directly on the project (no subtypes, depth
	 * zero) and returns the first whose server attribute equals this serverId or is missing. With
	 * markers tagged "jboss" then "tomcat" and serverId "tomcat", the second is returned. A
	 * CoreException is logged and yields null.
	 */
	public IMarker getErrorMarker() {

		IMarker result = null;

		try {
			IMarker[] markers = getProject().getProject().findMarkers(
					"com.privavik.eclipse.ast.deploy.core.problemmarker",
					false, IResource.DEPTH_ZERO);
			if (markers != null && markers.length > 0) {
				for (int i = 0; i < markers.length && result == null; i++) {
					String value = markers[i].getAttribute(MARKER_SERVER_ID,
							"Any");
					if (serverId.equals(value)) {
						result = markers[i];
					} else if (value.equals("Any")) {
						result = markers[i];
					}
				}
			}
		} catch (CoreException e) {
			DeploymentCore.getDefault().log("Error retrieving marker", e);
		}

		return result;
	}

	public boolean hasErrorMarker() {
		return getErrorMarker() != null ? true : false;
	}

	/**
	 * Creates a warning marker tagged with the server id when none matches; otherwise only the
	 * message of the matching marker is replaced, which may be an untagged "Any" marker. Returns
	 * false only when the marker API throws.
	 */
	public boolean addErrorMarker(String message) {
		boolean result = false;
		try {
			if (!hasErrorMarker()) {
				IMarker marker = getProject()
						.getProject()
						.createMarker(
								"com.privavik.eclipse.ast.deploy.core.problemmarker");
				marker.setAttribute(IMarker.MESSAGE, message);
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
				marker.setAttribute(MARKER_SERVER_ID, getServer().getId());
				result = true;
			} else {
				getErrorMarker().setAttribute(IMarker.MESSAGE, message);
				result = true;
			}
		} catch (CoreException e) {
			DeploymentCore.getDefault().log("Unable to set deployment errorMarker", e);
		}

		return result;
	}

	/**
	 * Succeeds when no marker exists; any exception while deleting is logged and reported as
	 * false.
	 */
	public boolean removeErrorMarker() {
		if (isTransient()) {
			return false;
		}

		boolean result = false;

		try {
			IMarker marker = getErrorMarker();
			if (marker != null) {
				marker.delete();
			}
			result = true;
		} catch (Exception e) {
			DeploymentCore.getDefault().log("Error removing marker", e);
		}
		return result;
	}

	/**
	 * Two deployments are equal when they share the raw project and the server id; the server
	 * object itself is not compared.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Deployment))
			return false;
		Deployment d = (Deployment) o;
		return getRawProject().equals(d.getRawProject())
				&& (serverId.equals(d.serverId));
	}

	public boolean isPackaged() {
		return !isExploded();
	}

	public void setPackaged(boolean packaged) {
		setExploded(!packaged);
	}

	public void setExploded(boolean exploded) {
		this.exploded = exploded;
	}

	public boolean isExploded() {
		return exploded;
	}

	public boolean isUptoDate() {
		return upToDate;
	}

	/**
	 * Marking out of date always (re)writes the out-of-date marker, even when the flag was already
	 * false. Listeners and store() run only when the value really flips, and store() here does not
	 * flush preferences.
	 */
	public void setUptoDate(boolean uptodate) {
		boolean old = this.upToDate;
		this.upToDate = uptodate;

		if (!this.upToDate) {
			addErrorMarker(Messages.Deployment_marker_deployment_outofdate);
		}

		if (old != uptodate) {
			fireUpToDateChanged(uptodate);
			store();
		}
	}

	public boolean isDeployed() {
		return deployed;
	}

	protected void setDeployed(boolean deployed) {
		this.deployed = deployed;
	}

	public boolean deployIsOverProject() {
		return deployIsOverProject;
	}

	public boolean isConfigured() {
		return configured;
	}

	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public boolean isTransient() {
		return transientDeployment;
	}

	public boolean shouldBackup() {
		return shouldBackup;
	}

	public void setShouldBackup(boolean shouldBackup) {
		this.shouldBackup = shouldBackup;
	}

	public boolean shouldOverwrite() {
		return shouldOverwrite;
	}

	public void setShouldOverwrite(boolean shouldOverwrite) {
		this.shouldOverwrite = shouldOverwrite;
	}

	/**
	 * Packaged deployments have no per-resource target, so null is returned; otherwise
	 * DeploymentUtil maps the project-relative resource under the deployment path.
	 */
	public IPath computeResourceDeployedPath(IResource resource) {

		if (isPackaged()) {
			return null;
		}

		return DeploymentUtil.basicProjectResourcePath2DeployPath(getProject(),
				resource, getDeploymentPath());
	}

	public IPath computeResourceDeployedPath(IPath resource) {

		if (isPackaged()) {
			return null;
		}

		return DeploymentUtil.basicProjectResourcePath2DeployPath(getProject(),
				resource, getDeploymentPath());
	}

	protected abstract IPath getProjectDeployFromOSPath();

	protected abstract IContainer getProjectDeployFromContainer();

	/**
	 * Paths containing ".myeclipse" are never propagated. For a changed file in an exploded
	 * deployment, the file is copied through the packaging filter into the parent of its deployed
	 * path: /dep/app/WEB-INF/web.xml is copied into /dep/app/WEB-INF. A computed path of "/"
	 * cannot be copied incrementally, so the deployment is flagged out of date and true is
	 * returned.
	 */
	public boolean resourceChanged(IResource resource, IProgressMonitor monitor)
			throws PrivavikCoreException {
		if (resource == null
				|| resource.getProjectRelativePath().toString()
						.indexOf(".myeclipse") >= 0) {
			return false;
		}
		if (isPackaged()) {
			setUptoDate(false);
			return false;
		}
		if (deployIsOverProject()) {
			return true;
		}

		// A project-level change carries no file content, so it is reported as handled.
		if (resource instanceof IProject) {
			return true;
		}

		boolean result = false;

		if (resource instanceof IFile) {
			IPath path = computeResourceDeployedPath(resource);

			if (path != null) {
				if (path.equals(new Path("/"))) {
					setUptoDate(false);
					return true;
				}
					try {
						IPath directoryToCopyTo = path
								.removeLastSegments(1);
						DeploymentUtil.copyFileToDirectory(resource
								.getLocation().toString(), directoryToCopyTo
								.toString(), getPackagingFilter());
						result = true;

					} catch (IOException e) {
					DeploymentCore
							.getDefault()
							.log(
									"Error updating deployed resource "
											+ resource, e);
						throw new PrivavikCoreException(e);
				}

			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Uses the server itself when it implements IPackagingFilter, otherwise a no-op filter.
	 * Because the result is cached, a later setServer does not change the filter already chosen.
	 */
	protected final IPackagingFilter getPackagingFilter() {
		if (packagingFilter == null) {
			if (server instanceof IPackagingFilter) {
				packagingFilter = (IPackagingFilter) server;
			} else {
				packagingFilter = new DummyPackagingFilter();
			}
		}
		return packagingFilter;
	}

	/**
	 * Unlike resourceChanged, an added project returns false, and an added folder is created with
	 * all missing parents. Each handled resource advances the monitor by one unit; a null deployed
	 * path yields false.
	 */
	public boolean resourceAdded(IResource resource, IProgressMonitor monitor)
			throws PrivavikCoreException {
		if (resource == null
				|| resource.getProjectRelativePath().toString()
						.indexOf(".myeclipse") >= 0) {
			return false;
		}
		if (isPackaged()) {
			setUptoDate(false);
			return false;
		}
		monitor = (monitor != null) ? monitor : new NullProgressMonitor();

		if (deployIsOverProject()) {
			return true;
		}

		if (resource instanceof IProject) {
			return false;
		}

		boolean result = false;

		IPath path = computeResourceDeployedPath(resource);

		if (path != null) {
			monitor.subTask(path.toOSString());
			monitor.worked(1);
			if (resource instanceof IFile) {
					try {
						IPath directoryToCopyTo = path
								.removeLastSegments(1);
						DeploymentUtil.copyFileToDirectory(resource
								.getLocation().toString(), directoryToCopyTo
								.toString(), getPackagingFilter());
						result = true;
					} catch (IOException e) {
						throw new PrivavikCoreException(
								MessageFormat
										.format(
												Messages.Deployment_exception_add_file,
												path.toString()), e);

					}
			} else if (resource instanceof IFolder) {
				try {
					FileUtils.forceMkdir(new File(path.toString()));
					result = true;
				} catch (IOException e) {
					throw new PrivavikCoreException(
							MessageFormat
									.format(
											Messages.Deployment_exception_add_directory,
											path.toString()), e);

				}
			}
		}
		return result;
	}

	/**
	 * A deleted project undeploys the whole deployment; files are deleted singly and folders
	 * recursively. A target already missing from disk yields false rather than an error.
	 */
	public boolean resourcedDeleted(IResource resource,
			IProgressMonitor monitor) throws PrivavikCoreException {
		if (resource == null
				|| resource.getProjectRelativePath().toString()
						.indexOf(".myeclipse") >= 0) {
			return false;
		}
		if (isPackaged()) {
			setUptoDate(false);
			return false;
		}
		monitor = (monitor != null) ? monitor : new NullProgressMonitor();
		if (resource instanceof IProject) {
			return resourceDeleted((IProject) resource, new SubProgressMonitor(
					monitor, 1));
		} else if (deployIsOverProject()) {
			return true;
		} else {
			boolean result = false;
			IPath path = computeResourceDeployedPath(resource);

			if (path != null) {
				File file = new File(path.toString());
				monitor.subTask(path.toOSString());
				monitor.worked(1);
				// For a file, the result is whatever File.delete reports, so a locked file gives
				// false without an exception.
				if (resource instanceof IFile && file.exists()) {
					result = file.delete();
				} else if (resource instanceof IFolder && file.exists()) {
					try {
						DeploymentUtil.deleteDirectory(file);
						result = true;
					} catch (IOException e) {
						throw new PrivavikCoreException(
								MessageFormat
										.format(
												Messages.Deployment_exception_delete_directory,
												path.toString()), e);
					}
				}
			}
			return result;
		}
	}

	/**
	 * Undeploys and removes the deployment from the manager, deleting files unless shouldOverwrite
	 * is set.
	 */
	public boolean resourceDeleted(IProject project, IProgressMonitor monitor)
			throws PrivavikCoreException {
		return undeploy(monitor);
	}

	/**
	 * The old and new workspace paths are mapped to deploy paths. The rename happens only if the
	 * new target is absent or the last segment differs, and only if the old target exists; the
	 * result is File.renameTo's outcome.
	 */
	public boolean resourceRenamed(IPath oldName, IResource resource,
			IProgressMonitor monitor) throws PrivavikCoreException {
		if (isPackaged()) {
			setUptoDate(false);
			return false;
		}
		monitor = (monitor != null) ? monitor : new NullProgressMonitor();
		if (resource instanceof IProject) {
			return resourceRenamed(oldName, (IProject) resource,
					new SubProgressMonitor(monitor, 1));
		} else if (deployIsOverProject()) {
			return true;
		} else {
			boolean result = false;
			IPath oldDeployPath = computeResourceDeployedPath(oldName);
			IPath newDeployPath = computeResourceDeployedPath(resource);
			if (newDeployPath != null) {
				File newPath = new File(newDeployPath.toString());
				if (!newPath.exists()
						|| !oldDeployPath.lastSegment().equals(
								newDeployPath.lastSegment())) {
					File oldPath = new File(oldDeployPath.toString());
					if (oldPath.exists()) {
						result = oldPath.renameTo(newPath);
					}
				}
			}
			return result;
		}
	}

	/**
	 * Renaming the project invalidates the whole deployment, so it is undeployed and dropped from
	 * the manager, deleting files unless overwriting.
	 */
	protected boolean resourceRenamed(IPath oldName, IProject project,
			IProgressMonitor monitor) throws PrivavikCoreException {
		return undeploy(true, !shouldOverwrite(), monitor);
	}

	/**
	 * Full resync of an exploded deployment from getProjectDeployFromContainer into the deployment
	 * path. Any existing error marker is cleared first.
	 */
	public boolean resyncAll(IProgressMonitor monitor)
			throws PrivavikCoreException {
		if (isPackaged()) {
			setUptoDate(false);
			return false;
		}

		if (deployIsOverProject())
			return true;

		boolean result = false;

		IPath localPath = getProjectDeployFromOSPath();
		IPath deployPath = getDeploymentPath();

		monitor = (monitor != null) ? monitor : new NullProgressMonitor();

		if (localPath != null && deployPath != null) {

			removeErrorMarker();

			try {

				// The target directory is wiped first unless overwriting is allowed or a redeploy
				// is running. A failed wipe only adds a marker; the copy is still attempted.
				if (!shouldOverwrite() && !isActiveProcessStateRedploying()) {
					DeploymentUtil.deleteDirectory(deployPath.toString());
				}
			} catch (IOException e) {
				addErrorMarker(MessageFormat.format(
						Messages.Deployment_marker_deployment_failure,
						getServer().getName(), deployPath.toOSString(),
						getDeploymentPath().toOSString()));
			}

			monitor.beginTask(Messages.Deployment_taskname_deploy, 1);
			try {
				DeploymentUtil.copyContainer(getProjectDeployFromContainer(),
						deployPath.toOSString(), getPackagingFilter(), monitor);
				// result is set before the post-resync hook runs, so an IOException thrown by the
				// hook adds a marker while the method still returns true.
				result = true;
				doProjectTypeSpecificPostResyncAll(monitor);
			} catch (IOException e) {
				e.printStackTrace();
				addErrorMarker(MessageFormat.format(
						Messages.Deployment_marker_deployment_failure,
						getServer().getName(), deployPath.toOSString(),
						getDeploymentPath().toOSString()));
			} finally {
				monitor.done();
			}
		}
		return result;
	}

	/**
	 * Extension point run after a successful full copy, inside the monitor task; does nothing by
	 * default.
	 */
	public void doProjectTypeSpecificPostResyncAll(IProgressMonitor monitor)
			throws IOException, PrivavikCoreException {
	}

	public synchronized boolean isDeploymentInProgress() {
		return this.deploymentInProgress;
	}

	public synchronized void setDeploymentInProgress(boolean progress) {
		this.deploymentInProgress = progress;
	}

	/**
	 * Only a PrivavikCoreException is turned into a false result with a marker. The in-progress
	 * flag and the process state are set and cleared around the whole attempt.
	 */
	public boolean deploy(IProgressMonitor mon) throws PrivavikCoreException {
		setDeploymentInProgress(true);
		boolean performed = false;

		try {
			// Only claim the state when idle, so a deploy started by redeploy keeps the redeploy
			// state and leaves it for redeploy to clear.
			if (isActiveProcessStateNone()) {
				setActiveProcessStateDeploying();
			}

			callBeforeDeployment(mon);

			IPackagingFilter filter = getPackagingFilter();

			// begin/end packaging bracket only the subclass deploy step; the finally block ends
			// packaging even when that step throws.
			filter.beginDeploymentPackaging(this);

			try {
				if (isExploded())
					performed = deployAsExplodedArchive(mon);
				else
					performed = deployAsPackageArchive(mon);
			} finally {
				filter.endDeploymentPackaging(this);
			}

			// The after-deployment hook runs only on success, and its PrivavikCoreException falls
			// into the catch below like a deploy failure.
			if (performed) {
				callAfterDeployment(mon);
			}

		} catch (PrivavikCoreException e) {
			performed = false;
			setUptoDate(performed);
			DeploymentCore.getDefault().log("Deploy failed", e);
			addErrorMarker(MessageFormat.format(
					Messages.Deployment_marker_error_deployment, new Object[] { e
							.getMessage() }));
		}

		// A successful deploy is persisted and flushed at once, and its error marker is removed.
		setDeployed(performed);
		if (performed) {
			setUptoDate(performed);
			store(true);
			removeErrorMarker();
		}

		if (isActiveProcessStateDeploying()) {
			setActiveProcessStateNone();
		}

		setDeploymentInProgress(false);
		// The manager is notified with an OK status whatever the outcome.
		DeploymentManager.getDefault().notifyDeploymentChanged(this,
				StatusInfo.OK_STATUS);
		return performed;
	}

	/**
	 * Always removes the deployment from the manager; the caller's monitor (or a null monitor) is
	 * wrapped as one unit of work.
	 */
	public boolean undeploy(boolean deleteFiles, IProgressMonitor monitor)
			throws PrivavikCoreException {
		monitor = (monitor != null) ? monitor : new NullProgressMonitor();
		return undeploy(true, deleteFiles, new SubProgressMonitor(monitor, 1));
	}

	/**
	 * Files are kept when overwriting is allowed and deleted otherwise.
	 */
	public boolean undeploy(IProgressMonitor monitor)
			throws PrivavikCoreException {
		return undeploy(!shouldOverwrite(), monitor);
	}

	/**
	 * Handles three layouts. An existing archive file is deleted if requested, and only a
	 * successful delete unregisters and unmarks it. A deployment over the project deletes nothing.
	 * Otherwise the deployment directory is deleted recursively if requested and present. The
	 * server's before-undeployment hook runs first and any error marker is cleared before files
	 * are touched.
	 */
	protected boolean undeploy(boolean removeFromManager, boolean deleteFiles,
			IProgressMonitor monitor) throws PrivavikCoreException {

		boolean performed = false;

		callBeforeUndeployment(monitor);

		removeErrorMarker();

		try {
			File deployedFile = getDeploymentPath() != null ? getDeploymentPath()
					.toFile() : null;
			if (deployedFile != null && deployedFile.exists()
					&& deployedFile.isFile()) {
				performed = true;
				if (deleteFiles) {
					performed = deployedFile.delete();
				}
				if (performed && removeFromManager) {
					DeploymentManager.getDefault().removeDeployment(this);
				}
				if (performed) {
					setDeployed(false);
				}
				// Here up-to-date mirrors success, so a failed delete also triggers the
				// out-of-date marker before the failure marker replaces its message.
				setUptoDate(performed);
				if (!performed) {
					addErrorMarker(MessageFormat
							.format(
									Messages.Deployment_marker_undeployment_failure_stop,
									getServer().getName(),
									getDeploymentPath().toOSString()));
				}
				return performed;
			} else if (deployIsOverProject()) {
				setDeployed(false);

				if (removeFromManager) {
					DeploymentManager.getDefault().removeDeployment(this);
				}

				performed = true;

			} else {

				IPath deployPath = getDeploymentPath();
				if (deployPath == null) {
					// Without a target path nothing can be undeployed, so false is returned and
					// the manager is left untouched.
					return false;
				}
				if (deleteFiles) {
					try {
						File deployDirectory = deployPath.toFile();
						if (deployDirectory.exists()
								&& deployDirectory.isDirectory()) {
							DeploymentUtil.deleteDirectory(getDeploymentPath()
									.toString());
							performed = true;
						}
					} catch (IOException e) {
						performed = false;
						setUptoDate(performed);

						addErrorMarker(MessageFormat.format(
								Messages.Deployment_marker_undeployment_failure,
								getServer().getName(),
								getDeploymentPath().toOSString(),
								getDeploymentPath().toOSString()));

						return performed;
					}
				}
				// In the directory case, performed stays false when deleteFiles is false or the
				// directory is missing. The deployment is then flagged out of date, yet the method
				// still returns true.
				setDeployed(false);
				setUptoDate(performed);

				if (removeFromManager) {
					DeploymentManager.getDefault().removeDeployment(this);
				}
			}
		} finally {
			if (isActiveProcessStateNone())
				setActiveProcessStateNone();
		}

		return true;
	}

	/**
	 * On failure the deployment is flagged out of date and an error dialog is posted to the
	 * display queue instead of being opened on the calling thread. Listeners hear redeployed only
	 * if no exception escapes, and the state is reset to NONE in every case.
	 */
	public boolean redeploy(IProgressMonitor monitor)
			throws PrivavikCoreException {
		monitor = (monitor != null) ? monitor : new NullProgressMonitor();
		boolean performed = false;

		try {
			if (isActiveProcessStateNone()) {
				setActiveProcessStateRedeploying();
			}
			performed = performStdRedeploy(monitor);

			if (!performed) {
				setUptoDate(false);
				SWTUtil.postOnDisplayQueue(new Runnable() {
					public void run() {
						MessageDialog
								.openError(
										UIUtil.getActiveShell(),
										Messages.Deployment_dialog_undeployment_failure_title,
										MessageFormat
												.format(
														Messages.Deployment_dialog_undeployment_failure_message,
														new Object[] { getProject()
																.getName() }));
					}
				});
			}

			fireRedeployed();
		} finally {
			setActiveProcessStateNone();
		}

		return performed;
	}

	/**
	 * An IAppServer4 server returning true fully replaces the standard path.
	 */
	protected boolean performStdRedeploy(IProgressMonitor monitor)
			throws PrivavikCoreException {
		if (server instanceof IAppServer4) {
			// let the server perform the redeploy itself if it can
			if (((IAppServer4) server).redeploy(this, monitor)) {
				return true;
			}
		}

		// When overwriting is off and the forced-write policy is on, the old files are undeployed
		// (kept on disk, still registered); otherwise only the server's before-undeployment hook
		// runs.
		if (!shouldOverwrite()
				&& DeploymentCore.getDefault().isDeployWriteForcedPolicy()) {
			// undeploy without removing from the manager, deploy follows
			undeploy(false, false, new SubProgressMonitor(monitor, 1));
		} else {
			callBeforeUndeployment(monitor);
		}

		return deploy(new SubProgressMonitor(monitor, 1));
	}

	/**
	 * The deployment counts as over the project when every segment of the project's OS path starts
	 * the deployment path. Example: project /ws/app (2 segments) and target /ws/app/out match 2
	 * segments, so true; target /srv/app matches 0, so false. For module deployments or a null
	 * project path the flag keeps its previous value.
	 */
	protected void updateDeployIsOverProject() {
		if (getProject() == null || getDeploymentPath() == null) {
			deployIsOverProject = false;
			return;
		}

		IPath projectPath = getProject().getProjectOSPath();
		IPath deployPath = getDeploymentPath();

		if (projectPath != null) {
			if (!isModuleDeployment()) {
				deployIsOverProject = projectPath
						.matchingFirstSegments(deployPath) == projectPath
						.segmentCount();
			}
		}
	}

	/**
	 * Builds serverId, an optional IAppServer4 configuration id, then the project name, all
	 * dot-separated: "tomcat.MyWeb" or "tomcat.cfg1.MyWeb". Returns null when the id or project is
	 * missing, which makes store() fail.
	 */
	protected String getUniqueKey() {
		String appserver = "";
		if (server instanceof IAppServer4) {
			appserver = "." + ((IAppServer4) server).getConfigurationId(this);
		}
		return serverId != null && project != null ? (serverId + appserver
				+ "." + project.getName()) : null;
	}

	protected abstract String getTypeIdentifier();

	/**
	 * Flushes the preference store through the manager only after a successful store.
	 */
	protected boolean store(boolean flush) {
		boolean result = store();
		if (result) {
			DeploymentManager.getDefault().flushPreferences();
		}
		return result;
	}

	/**
	 * Transient deployments report success without writing anything. Otherwise every entry of
	 * getPreferenceValueMap is written as a string value.
	 */
	protected boolean store() {

		if (isTransient()) {
			return true;
		}

		String uniqueKey = getUniqueKey();

		if (uniqueKey == null) {
			return false;
		}

		IPreferenceStore preferenceStore = DeploymentCore.getDefault()
				.getPreferenceStore();

		Map map = getPreferenceValueMap();
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			preferenceStore.putValue(key, (String) map.get(key));
		}

		return true;
	}

	/**
	 * Keys are the unique key plus a property suffix; a missing deployment path is stored as an
	 * empty string. An empty map is returned when no key can be built.
	 */
	protected Map getPreferenceValueMap() {

		Map result = new HashMap();
		String uniqueKey = getUniqueKey();

		if (uniqueKey == null || uniqueKey.equals("")) {
			return result;
		}
		result.put(uniqueKey + ".isExploded", String.valueOf(isExploded()));
		result.put(uniqueKey + ".isUptoDate", String.valueOf(isUptoDate()));
		result.put(uniqueKey + ".isDeployed", String.valueOf(isDeployed()));
		result.put(uniqueKey + ".shouldBackup", String.valueOf(shouldBackup()));
		result.put(uniqueKey + ".deployIsOverProject", String
				.valueOf(deployIsOverProject()));
		result.put(uniqueKey + ".deploymentPath",
				deploymentPath == null ? "" : deploymentPath.toOSString());
		result.put(uniqueKey + ".type", getTypeIdentifier());
		result.put(uniqueKey + ".shouldOverwrite", String
				.valueOf(shouldOverwrite()));

		result.put(uniqueKey + ".isUptoDate", String.valueOf(upToDate));

		return result;
	}

	/**
	 * Reads with the given id as key prefix, which must match the key used by store() for the
	 * values to round-trip.
	 */
	protected boolean read(String deploymentId) {
		IPreferenceStore preferenceStore = DeploymentCore.getDefault()
				.getPreferenceStore();

		this.exploded = preferenceStore.getBoolean(deploymentId
				+ ".isExploded");
		this.upToDate = preferenceStore.getBoolean(deploymentId + ".isUptoDate");
		this.deployed = preferenceStore.getBoolean(deploymentId + ".isDeployed");
		this.shouldBackup = preferenceStore.getBoolean(deploymentId
				+ ".shouldBackup");

		this.deploymentPath = preferenceStore.getString(deploymentId
				+ ".deploymentPath") == null ? null : (new Path(
				preferenceStore.getString(deploymentId + ".deploymentPath")));

		this.shouldOverwrite = preferenceStore.getBoolean(deploymentId
				+ ".shouldOverwrite");

		// A never-stored up-to-date flag is treated as up to date instead of the store's default
		// false.
		if (!preferenceStore.isDefault(deploymentId + ".isUptoDate")) {
			this.upToDate = preferenceStore.getBoolean(deploymentId
					+ ".isUptoDate");
		} else {
			this.upToDate = true;
		}

		return true;
	}

	/**
	 * The stored ".type" value picks the subclass. An unknown or missing type yields null, as does
	 * an id without a dot.
	 */
	protected static Deployment create(String deploymentId) {
		int pos = deploymentId.indexOf(".");
		if (deploymentId != null && pos != -1) {

			String id = deploymentId.substring(0, pos);
			String projectName = deploymentId.substring(pos + 1);

			IPreferenceStore preferenceStore = DeploymentCore.getDefault()
					.getPreferenceStore();

			String type = preferenceStore.getString(deploymentId + ".type");

			Deployment deployment = null;
			if ("WebDeployment".equals(type)) {
				deployment = new WebDeployment(deploymentId);
			} else if ("EJBDeployment".equals(type)) {
				deployment = new EJBDeployment(deploymentId);
			} else if ("EARDeployment".equals(type)) {
				deployment = new EARDeployment(deploymentId);
			}

			return deployment;
		}

		return null;
	}

	public abstract boolean isModuleDeployment();

	/**
	 * Duplicate registrations are ignored, so each listener hears an event once.
	 */
	public void addDeploymentStatusListener(DeploymentStatusListener listener) {
		if (!deploymentStatusListeners.contains(listener)) {
			deploymentStatusListeners.add(listener);
		}
	}

	public void removeDeploymentStatusListener(
			DeploymentStatusListener listener) {
		deploymentStatusListeners.remove(listener);
	}

	public void addPackagingContributor(IPackagingContributor contributor) {
		if (!packagingContributors.contains(contributor)) {
			packagingContributors.add(contributor);
		}
	}

	public void removePackagingContributor(IPackagingContributor contributor) {
		packagingContributors.remove(contributor);
	}

	private void fireUpToDateChanged(boolean uptodate) {
		for (Iterator it = deploymentStatusListeners.iterator(); it.hasNext();) {
			DeploymentStatusListener listener = (DeploymentStatusListener) it
					.next();
			listener.upToDateChanged(this, uptodate);
		}
	}

	private void fireRedeployed() {
		for (Iterator it = deploymentStatusListeners.iterator(); it.hasNext();) {
			DeploymentStatusListener listener = (DeploymentStatusListener) it
					.next();
			listener.redeployed(this);
		}
	}

	/**
	 * IAppServer4 takes precedence; an IAppServer2 server gets the path, exploded flag and
	 * deployment type instead, and other servers get no call.
	 */
	private void callBeforeUndeployment(IProgressMonitor monitor)
			throws PrivavikCoreException {
		IAppServer appserver = getServer();
		if (appserver instanceof IAppServer4) {
			((IAppServer4) appserver).beforeUndeployment(this, monitor);
		} else if (appserver instanceof IAppServer2) {
			((IAppServer2) appserver)
					.beforeUndeployment(getDeploymentPath(), isExploded(),
							DeploymentUtil
									.j2eeProjectTypeToDeploymentType(getProject()));
		}
	}

	/**
	 * Only IAppServer4 servers have a before-deployment hook.
	 */
	private void callBeforeDeployment(IProgressMonitor monitor)
			throws PrivavikCoreException {
		IAppServer appserver = getServer();
		if (appserver instanceof IAppServer4) {
			((IAppServer4) appserver).beforeDeployment(this, monitor);
		}
	}

	/**
	 * Mirrors callBeforeUndeployment: IAppServer4 first, then IAppServer2 with path, exploded flag
	 * and type.
	 */
	private void callAfterDeployment(IProgressMonitor monitor)
			throws PrivavikCoreException {
		IAppServer appserver = getServer();
		if (appserver instanceof IAppServer4) {
			((IAppServer4) appserver).afterDeployment(this, monitor);
		} else if (appserver instanceof IAppServer2) {
			((IAppServer2) appserver).afterDeployment(getDeploymentPath(),
					isExploded(), DeploymentUtil
							.j2eeProjectTypeToDeploymentType(getProject()));
		}
	}

	public int getActiveProcessState() {
		return activeProcessState;
	}

	public void setActiveProcessStateNone() {
		activeProcessState = ACTIVE_PROCESSSTATE_NONE;
	}

	public boolean isActiveProcessStateNone() {
		return (getActiveProcessState() == ACTIVE_PROCESSSTATE_NONE) ? true
				: false;
	}

	public void setActiveProcessStateDeploying() {
		activeProcessState = ACTIVE_PROCESSSTATE_DEPLOY;
	}

	public boolean isActiveProcessStateDeploying() {
		return (getActiveProcessState() == ACTIVE_PROCESSSTATE_DEPLOY) ? true
				: false;
	}

	public void setActiveProcessStateUndeploying() {
		activeProcessState = ACTIVE_PROCESSSTATE_UNDEPLOY;
	}

	public boolean isActiveProcessStateUndeploying() {
		return (getActiveProcessState() == ACTIVE_PROCESSSTATE_UNDEPLOY) ? true
				: false;
	}

	public void setActiveProcessStateRedeploying() {
		activeProcessState = ACTIVE_PROCESSSTATE_REDPLOY;
	}

	public boolean isActiveProcessStateRedploying() {
		return (getActiveProcessState() == ACTIVE_PROCESSSTATE_REDPLOY) ? true
				: false;
	}

	/**
	 * Each contributor is called in registration order; a RuntimeException is printed and the loop
	 * goes on, so one failing contributor does not stop the rest.
	 */
	public void beforePackagingStart(IJ2EEProject project, IFolder folder) {
		for (Iterator it = packagingContributors.iterator(); it.hasNext();) {
			IPackagingContributor contributor = (IPackagingContributor) it
					.next();
			try {
				contributor.beforePackagingStart(project, folder);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * By default every resource may be deployed.
	 */
	public boolean isDeployableArtifact(IResource resource) {
		return true;
	}

	/**
	 * Needs both the project and a resolvable server; shown as "[project => server]".
	 */
	public String toString() {
		return new StringBuilder("[").append(getProject().getName()).append(
				" => ").append(getServer().getName()).append("]").toString();
	}
}
