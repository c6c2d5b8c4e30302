/*
 * Incremental builder that, for XFire projects only, checks the configured services.xml location
 * and refreshes the project's problem markers. For web projects it then stages or unstages the
 * services file for deployment, and mirrors the XMLBeans binary folder into the web output
 * location. The order inside build matters: validation runs first and its result decides whether
 * processServicesFile stages or unstages the file. The resource delta then decides what happens to
 * a valid file. build returns null in every path, so no other project deltas are requested.
 */
package com.privavik.eclipse.ws.xfire.builder;

import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.privavik.eclipse.ws.xfire.XFireProject;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ValidationHelper;

/**
 * Builds and verifies XFire services.xml files.
 * 
 */
public class XFireBuilder extends IncrementalProjectBuilder {

	/**
	 * The quotes are part of the value; it is placed into the marker messages as the name of the
	 * property that holds the services.xml path.
	 */
	private static final String XFIRE_SERVICES_PATH_PROPERTY = "\"XFire services.xml path\""; //$NON-NLS-1$

	private boolean javaDelta = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IncrementalProjectBuilder#build(int,
	 * java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
			throws CoreException {
		IProject project = getProject();
		// Non-XFire projects are skipped before any markers or deployment state are touched.
		if (!XFireProjectUtil.isXFireProject(project))
			return null;
		XFireProject xfireProject = XFireCore.getDefault().getXFireProject(
				project);
		// getDelta gives null when no previous build state exists, such as on a full build, and
		// processServicesFile then stages the file unconditionally.
		IResourceDelta delta = getDelta(project);
		try {
			// Validation runs before the web-project check, so markers are refreshed for every
			// XFire project, web or not.
			boolean valid = validateServicesFile(xfireProject);
			if (!JEEProjectManager.isWebProject(project))
				return null;
			processServicesFile(project, xfireProject, valid, delta, monitor);
			processXMLBeansBinaries(project);
		} catch (PrivavikCoreException e) {
			// The build contract only allows CoreException, so plug-in exceptions are converted
			// here.
			throw e.asCoreException();
		}
		return null;
	}

	/**
	 * Keeps a copy of the XMLBeans binary folder in the web output location. It copies the whole
	 * folder when the copy is missing or the source is newer, deleting the old copy first so
	 * removed classes do not linger. It deletes the copy when no source folder exists.
	 */
	protected void processXMLBeansBinaries(IProject project) {
		File xmlBeansFile = XFireProjectUtil.getXMLBeansBinaryFolder(project);
		IWebProject webProject = JEEProjectManager.createWebProject(project);
		IPath destPath = webProject.getOutputLocation();
		IFolder destFolder = Util.getFolder(destPath);
		// With no source folder, the default name still lets the else branch find and delete a
		// leftover copy.
		String folderName = xmlBeansFile != null ? xmlBeansFile.getName()
				: "schemaorg_apache_xmlbeans"; //$NON-NLS-1$
		File destFile = destFolder.getFile(folderName).getLocation().toFile();
		if (xmlBeansFile != null && xmlBeansFile.exists()) {
			// copy binaries
			if (destFile == null
					|| (destFile.exists() && FileUtils.isFileNewer(xmlBeansFile, destFile))
					|| !destFile.exists()) {
				try {
					// copyDirectoryToDirectory creates a same-named folder inside destFolder, so
					// the old one is cleared first.
					if (destFile != null && destFile.exists())
						FileUtils.deleteDirectory(destFile);
					FileUtils.copyDirectoryToDirectory(xmlBeansFile,
							destFolder.getLocation().toFile());
				} catch (IOException e) {
					// Copy or delete failures are only logged, so the build still completes.
					XFireCore.getDefault().log(
							"Unable to copy XMLBeans binaries", e); //$NON-NLS-1$
				}
			}
		} else {
			//if no xmlbeans exist, delete the existing xmlbeans in the build output folder
			if (destFile != null && destFile.exists()) {
				try {
					FileUtils.deleteDirectory(destFile);
				} catch (IOException e) {
					XFireCore.getDefault().log("Unable to delete XMLBeans binaries", e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Processes the services.xml file.
	 * 
	 * @param project
	 *            The IProject to process.
	 * 
	 * @throws PrivavikCoreException
	 */
	protected boolean processServicesFile(IProject project,
			XFireProject xfireProject, boolean valid, IResourceDelta delta,
			IProgressMonitor monitor) throws PrivavikCoreException {
		// An invalid services file also removes any previously staged copy, so no stale file stays
		// deployed.
		if (!valid) {
			// remove previously staged file
			XFireProjectUtil.unstageServicesFileForDeployment(xfireProject);
			return false;
		}
		if (delta == null) {
			XFireProjectUtil.stageServicesFileForDeployment(xfireProject);
			return true;
		}
		// Looks up the services file in this build's delta by its configured location.
		IResourceDelta servicesFileDelta = delta.findMember(xfireProject
				.getServicesFileLocation());
		if (servicesFileDelta != null) {
			IResource resource = servicesFileDelta.getResource();
			// Team-private resources are ignored; delta kinds other than the five listed leave the
			// staged file as it is.
			if (resource != null && !resource.isTeamPrivateMember()) {
				switch (servicesFileDelta.getKind()) {
				case IResourceDelta.ADDED:
				case IResourceDelta.ADDED_PHANTOM:
				case IResourceDelta.CHANGED:
					XFireProjectUtil.stageServicesFileForDeployment(xfireProject);
					break;
				case IResourceDelta.REMOVED:
				case IResourceDelta.REMOVED_PHANTOM:
					XFireProjectUtil.unstageServicesFileForDeployment(xfireProject);
					break;
				}
			}
		}
		else
		{
			//no delta occurred.  If the the file does not exist, stage it
			File file = XFireProjectUtil.getDeployedServicesFile(project);
			// The file is unchanged but its deployed copy is missing, for example after the output
			// was cleaned, so it is staged again.
			if (file==null || !file.exists())
				XFireProjectUtil.stageServicesFileForDeployment(xfireProject);
		}
		// Any valid services file yields true, whichever branch ran.
		return true;
	}

	/**
	 * Validates the services file associated with the project.
	 * 
	 * @param xfireProject
	 *            The XFireProject to validate
	 * @throws PrivavikCoreException
	 * @return <code>true</code> if the services file exists at a valid
	 *         location, <code>false</code> otherwise
	 **/
	protected boolean validateServicesFile(XFireProject xfireProject)
			throws PrivavikCoreException {
		// A null project returns false before markers are touched.
		if (xfireProject == null)
			return false;
		String msg = null;
		// Picks the error message in order: a null path gives the missing-property message, a
		// non-portable path gives the invalid-path message, otherwise existence is checked below.
		IPath path = xfireProject.getServicesFileLocation();
		if (path == null)
			msg = MessageFormat.format(
					Messages.XFireBuilder_marker_error_invalid_config_file_property,
					XFIRE_SERVICES_PATH_PROPERTY);
		else if (!path.isValidPath(path.toPortableString()))
			msg = MessageFormat.format(
					Messages.XFireBuilder_marker_error_invalid_config_path,
					XFIRE_SERVICES_PATH_PROPERTY);
		// Old markers are cleared before deciding, so a now-valid file also loses earlier errors.
		XFireProjectUtil.deleteProblemMarkers(xfireProject.getProject());
		if (msg == null) {
			IFile servicesFile = xfireProject.getServicesFile();
			// This is the only path that returns true.
			if (servicesFile != null && servicesFile.exists())
				return true;
			msg = MessageFormat
					.format(
							Messages.XFireBuilder_marker_error_invalid_config_file,
							XFIRE_SERVICES_PATH_PROPERTY);
		} 
			
		boolean validate;
		try {
			// ValidationHelper is an internal WST class; if it cannot be loaded at runtime, the
			// marker is created by default.
			validate = ValidationHelper.getInstance().shouldValidate(xfireProject.getProject()); 
		}
		catch (NoClassDefFoundError e) {
			validate = true;
		}
		
		// The marker depends on the validation setting, but the result is false either way.
		if (validate)
			XFireProjectUtil.createProblemMarker(xfireProject.getProject(), msg,
					IMarker.SEVERITY_ERROR);
		return false;
	}

	protected void startupOnInitialize() {
		super.startupOnInitialize();
	}

}
