/*
 * Static helpers that wire XFire web-service support into an Eclipse web project: they detect the
 * XFire nature and config content type, add the nature, register a servlet and its mapping in
 * web.xml, generate a services.xml from a Velocity template and keep XFire problem markers on
 * resources. stageServicesFileForDeployment copies the project's services file to
 * WEB-INF/classes/META-INF/xfire/services.xml under the web root and flags it derived.
 * unstageServicesFileForDeployment deletes that copy, and getDeployedServicesFile resolves the
 * same location on disk. XML that is written picks its charset through getXMLEncoding or
 * getXMLEncodingPreference. Most failures are logged through XFireCore and returned as ERROR
 * StatusInfo values rather than thrown, but addXFireNature lets its CoreException propagate.
 */
package com.privavik.eclipse.ws.xfire;

import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.JEEProjectUtil;
import com.privavik.eclipse.core.util.JDOMUtil;
import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import org.jdom.Document;

@SuppressWarnings("restriction")
public class XFireProjectUtil {

	/**
	 * Returns <code>true</code> if this is a xfire project
	 */
	public static boolean isXFireProject(IProject project) {
		return ProjectUtil.projectHasNature(project, "com.privavik.eclipse.ws.xfire.wsnature"); //$NON-NLS-1$
	}

	/**
	 * Decides by Eclipse content type only, not by file name: a CoreException from
	 * getContentDescription, a missing description or a missing content type all give false.
	 */
	public static boolean isXFireConfigFile(IFile file) {
		IContentDescription desc = null;
		IContentType contentType = null;
		try {
			desc = file.getContentDescription();
		} catch (CoreException e) {
			desc = null;
		}

		if (desc != null) {
			contentType = desc.getContentType();
		}
		if (contentType != null && contentType.getId().equals("com.privavik.eclipse.ws.xfire.framework.xfiresource")) { //$NON-NLS-1$
			return true;
		}

		return false;
	}

	public static void addXFireNature(IProject project, IProgressMonitor monitor) throws CoreException {
		JEEProjectUtil.addNatures(new String[] { "com.privavik.eclipse.ws.xfire.wsnature" }, project, monitor); //$NON-NLS-1$
	}

	/**
	 * Loads web.xml, appends the servlet element and its mapping through WebXMLUtil, then
	 * serializes and writes it back in the descriptor's own charset. An inaccessible descriptor is
	 * only logged here; the later getContents call then fails and the catch turns that into an
	 * ERROR status.
	 */
	public static IStatus addXFireServlet(IWebProject webProject, String servletName, String servletClassname, String servletMapping,
			IWizard wizard) {
		Document doc;
		IStatus status = Util.getOKStatus();
		IFile dd;
		InputStream stream = null;
		dd = webProject.getDeploymentDescriptorFile();
		if (!dd.isAccessible()) {
			XFireCore.getDefault().log("XFireProjectUtil#addXFireServlet: unable to locate web project deployment descriptor");
		}
		try {
			try {
				stream = dd.getContents();
				doc = WebXMLUtil.loadWebAppDocument(stream, false);
				WebXMLUtil.addServletElement(doc, servletName, servletClassname, null);
				WebXMLUtil.addServletMapping(doc, servletName, servletMapping);
				// The file's current charset is reused so that rewriting web.xml does not change
				// its encoding.
				String encoding = getXMLEncoding(dd);
				ByteArrayOutputStream byteOutputStream = JDOMUtil.documentToOuputStream(doc, encoding);
				ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteOutputStream.toByteArray());
				// force=false makes the write fail if the workspace copy is out of sync with the
				// file system, and keepHistory=true records the previous contents in local
				// history.
				dd.setContents(byteInputStream, false, true, null);
			} catch (Exception ex) {
				status = new StatusInfo(IStatus.ERROR, Messages.XFireProjectUtil_error_adding_to_web_xml);
				XFireCore.getDefault().log(ex);
			}
		} finally {
			// Closes the input stream even when parsing or writing failed; a failure to close is
			// ignored.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException ex) {
			}
		}
		return status;
	}

	/**
	 * servicesFileDest is project-relative. For example, "src/META-INF/xfire/services.xml" yields
	 * the parent path src/META-INF/xfire, which is created before the template runs. A folder
	 * failure returns an error at once, and the file is never generated.
	 */
	public static IStatus addServiceXML(IProject project, String servicesFileDest)

	{
		IStatus status = Util.getOKStatus();
		IPath path = new Path(servicesFileDest);
		IFile outFile = project.getFile(path);

		// For a file directly in the project the parent is the project itself, its
		// project-relative path has zero segments, and folder creation is skipped.
		path = outFile.getParent().getProjectRelativePath();
		try {
			if (path.segmentCount() > 0) {
				IFolder folder = project.getFolder(path);
				// createFolder with local=true also creates any missing ancestor folders.
				org.eclipse.jdt.internal.ui.util.CoreUtility.createFolder(folder, false, true, new NullProgressMonitor());
			}
		} catch (CoreException ex) {
			status = new StatusInfo(IStatus.ERROR, Messages.XFireProjectUtil_error_creating_folders);
			XFireCore.getDefault().log(ex);
			return status;
		}

		try {
			HashMap values = new HashMap(1);
			// The one encoding value is both handed to the template as "encoding" and used as the
			// charset for writing the generated file.
			String encoding = getXMLEncodingPreference();
			values.put("encoding", encoding); //$NON-NLS-1$ 
			VelocityEvaluationOperation.generateFile("templates/services.xml.vtl", "com.privavik.eclipse.ws.xfire", values, encoding, outFile); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception ex) {
			status = new StatusInfo(IStatus.ERROR, Messages.XFireProjectUtil_error_creating_file);
			XFireCore.getDefault().log(ex);
			return status;
		}

		return status;

	}

	public static IStatus installLibraryContainers(IJavaProject javaProject, List libList, IProgressMonitor theMonitor) {
		return JEEProjectUtil.installLibraryContainers(javaProject, libList, theMonitor);
	}

	/**
	 * True only for a file that the XFireProject registered for the resource's project reports as
	 * its services file. Folders, and files in projects without an XFireProject, give false.
	 */
	public static boolean isXFireServicesFile(IResource resource) {
		if (resource instanceof IFile) {
			XFireProject xfireProject = XFireCore.getDefault().getXFireProject(resource.getProject());
			if (xfireProject != null) {
				return xfireProject.hasServicesFile((IFile) resource);
			}
		}
		return false;
	}

	/**
	 * Accepts any non-null resource whose type is FILE; it checks neither name nor content.
	 */
	public static boolean isXFireServicesFileType(IResource resource) {
		if (resource != null && resource.getType() == IResource.FILE) {
			return true;
		}
		return false;
	}

	/**
	 * Duplicates are matched by message text alone, among this type's markers on the resource
	 * itself (no subtypes, depth zero). A marker with the same message but a different severity
	 * therefore blocks a new one. Null or inaccessible resources are ignored, and CoreExceptions
	 * are only logged.
	 */
	public static void createProblemMarker(IResource resource, String message, int severity) {
		// Don't create duplicate problem markers
		if (resource != null && resource.isAccessible()) {
			try {
				IMarker[] markers = resource.findMarkers("com.privavik.eclipse.ws.xfire.framework.problemmarker", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
				for (int i = 0; i < markers.length; i++) {
					IMarker marker = markers[i];
					String msg = marker.getAttribute(IMarker.MESSAGE, ""); //$NON-NLS-1$
					if (msg.equals(message)) {
						return;
					}
				}

				// Create new marker
				IMarker marker = resource.createMarker("com.privavik.eclipse.ws.xfire.framework.problemmarker"); //$NON-NLS-1$
				marker.setAttribute(IMarker.SEVERITY, new Integer(severity));
				marker.setAttribute(IMarker.MESSAGE, message);

			} catch (CoreException ex) {
				XFireCore.getDefault().log(ex);
			}
		}
	}

	/**
	 * Removes only markers of the exact XFire problem type on this resource; child resources and
	 * marker subtypes are untouched.
	 */
	public static void deleteProblemMarkers(IResource resource) {
		if (resource != null && resource.isAccessible()) {
			try {
				resource.deleteMarkers("com.privavik.eclipse.ws.xfire.framework.problemmarker", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
			} catch (CoreException e) {
				XFireCore.getDefault().log(e);
			}
		}
	}

	/**
	 * Returns the disk location used by stageServicesFileForDeployment whether or not the staged
	 * copy exists yet, and null when the project yields no web project.
	 */
	public static File getDeployedServicesFile(IProject project) {
		IWebProject webProject = JEEProjectManager.createWebProject(project);
		if (webProject != null) {
			IPath wPath = webProject.getFullWebRootPath().append("WEB-INF/classes/META-INF/xfire/services.xml"); //$NON-NLS-1$
			IFile wFile = Util.getWorkspaceRoot().getFile(wPath);
			return wFile.getLocation().toFile();
		}
		return null;
	}

	/**
	 * Returns the first entry listed in the project's myeclipse-XMLBeans folder, or null when that
	 * folder is missing or empty. File.listFiles gives no ordering guarantee, so with several
	 * entries the one returned is unspecified.
	 */
	public static File getXMLBeansBinaryFolder(IProject project) {
		IFolder xFolder = project.getFolder("myeclipse-XMLBeans");
		File xFile = xFolder.getLocation().toFile();

		if (xFile != null && xFile.exists()) {
			File[] files = xFile.listFiles();
			if (files != null && files.length > 0) {
				return files[0];
			}
		}

		return null;
	}

	/**
	 * Checks run in order: a non-null XFireProject, an existing services file, then a web project,
	 * each failing with its own error status. The source file's contents are then copied into the
	 * staging folder.
	 */
	public static IStatus stageServicesFileForDeployment(XFireProject xfireProject) {
		if (xfireProject == null) {
			return new StatusInfo(IStatus.ERROR, Messages.XFireProjectUtil_error_no_xfire_project);
		}

		if (!xfireProject.hasServicesFile()) {
			return new StatusInfo(IStatus.ERROR, Messages.XFireProjectUtil_error_no_services_config_file);
		}

		IFile servicesFile = xfireProject.getServicesFile();

		// Get the web project
		IWebProject webProject = JEEProjectManager.createWebProject(xfireProject.getProject());
		if (webProject == null) {
			return new StatusInfo(IStatus.ERROR, Messages.XFireProjectUtil_error_no_web_project);
		}

		// Get or create the xfire folder
		IPath destPath = webProject.getFullWebRootPath().append("WEB-INF/classes/META-INF/xfire"); //$NON-NLS-1$
		IFolder destFolder = Util.getFolder(destPath);
		try {
			// createFolder with local=true also creates missing parents such as
			// WEB-INF/classes/META-INF.
			org.eclipse.jdt.internal.ui.util.CoreUtility.createFolder(destFolder, false, true, null);
			// If the folder still does not exist, nothing is copied and the method still returns
			// OK.
			if (destFolder.exists()) {

				IFile destFile = destFolder.getFile("services.xml"); //$NON-NLS-1$

				Util.createFile(destFile, servicesFile.getContents(), null);

				// The copy, the xfire folder and its META-INF parent are marked derived, so the
				// workspace treats them as generated output.
				destFile.setDerived(true);
				destFolder.setDerived(true);
				destFolder.getParent().setDerived(true);
			}
		} catch (Exception ex) {
			XFireCore.getDefault().log(ex);
			return new StatusInfo(IStatus.ERROR, Messages.XFireProjectUtil_error_creating_folders);
		}

		return Util.getOKStatus();
	}

	/**
	 * Deletes only the staged copy under the web root. A copy that does not exist is not an error,
	 * and the source services file is never touched.
	 */
	public static IStatus unstageServicesFileForDeployment(XFireProject xfireProject) {
		if (xfireProject == null) {
			return new StatusInfo(IStatus.ERROR, Messages.XFireProjectUtil_no_xfire_project);
		}
		// Get the web project
		IWebProject webProject = JEEProjectManager.createWebProject(xfireProject.getProject());
		if (webProject == null) {
			return new StatusInfo(IStatus.ERROR, Messages.XFireProjectUtil_error_no_web_project);
		}

		IPath stagedServicesFilePath = webProject.getFullWebRootPath().append("WEB-INF/classes/META-INF/xfire"); //$NON-NLS-1$
		IFile stagedServicesFile = Util.getFolder(stagedServicesFilePath).getFile("services.xml"); //$NON-NLS-1$
		try {
			if (stagedServicesFile.exists()) {
				stagedServicesFile.delete(true, null);
			}
		} catch (CoreException ex) {
			XFireCore.getDefault().log(ex);
			return new StatusInfo(IStatus.ERROR, Messages.XFireProjectUtil_error_not_delete_services_config_file);
		}

		return Util.getOKStatus();
	}

	// Reads the WST XML output encoding preference, falling back to UTF-8
	public static String getXMLEncodingPreference() {
		String encoding = XMLCorePlugin.getDefault().getPluginPreferences().getString("outputCodeset"); //$NON-NLS-1$
		if (Util.isNullOrEmpty(encoding)) {
			encoding = "UTF-8";
		}
		return encoding;
	}

	/**
	 * For an existing file, uses the charset Eclipse resolves for it. A null or missing file, a
	 * CoreException, or an empty result falls back to the XML output preference, which itself
	 * falls back to UTF-8.
	 */
	public static String getXMLEncoding(IFile file) {
		String encoding = null;
		if (file != null && file.exists()) {
			try {
				encoding = file.getCharset();
			} catch (CoreException e) {
			}
		}
		if (Util.isNullOrEmpty(encoding)) {
			encoding = getXMLEncodingPreference();
		}
		return encoding;
	}
}
