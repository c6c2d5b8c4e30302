package com.privavik.eclipse.struts.builder;

import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.builder.XMLValidationChecker;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Validation checker for Struts config files.
 */
public class StrutsValidationChecker extends XMLValidationChecker {

	/*
	 * @see XMLValidationChecker#checkFile(IFile, boolean)
	 */
	public void checkFile(IFile file, boolean checkForComments) {
		
		// first clean any old markers
		try {
			// Removes only the Struts-config markers (subtypes included) on the file itself,
			// before the XML validation adds new ones. A failed delete is ignored so validation
			// still runs.
			file.deleteMarkers("com.privavik.eclipse.struts.StrutsConfigError", true,
					IResource.DEPTH_ZERO);
		} catch (CoreException e1) {
			// keep going
		}

		// next run the XML validation
		super.checkFile(file, checkForComments);

		// look up the problem markers; the result is not used further
		try {
			file.findMarkers(
					IMarker.PROBLEM,
					true,
					IResource.DEPTH_ONE);
			if (hasProblems(file))
				return;
		} catch (CoreException e2) {
			//keep going
		}

	}

	/**
	 * Check whether any markers have been set on this file or any of its
	 * children that involve problems.
	 * 
	 * @param resource the file to search
	 * 
	 * @return true if any erros/problems found
	 */
	public static boolean hasProblems(IResource resource) {
		try {
			boolean hasErrors = false;
			IMarker[] markers = resource.findMarkers(
					IMarker.PROBLEM,
					true,
					IResource.DEPTH_ONE);
			// A null marker array counts as having problems, while a CoreException counts as none.
			hasErrors = markers == null || markers.length > 0;
			return hasErrors;
		} catch (CoreException e) {
			// if there was a problem checking, report no problems
			return false;
		}

	}

	/**
	 * Resolved once on first use and then reused for the adapter lookup below.
	 */
	private static Class folderClass;
	
	/**
	 * Check whether the given filename represents a struts-config deployment
	 * descriptor in the default locations. 
	 *   
	 * @param file file to check
	 * 
	 * @return true if resource is a struts configuration descriptor
	 */
	public static boolean isStrutsConfigResource(IFile file) {
		// Example: "WebRoot/WEB-INF/Struts-Config.XML" passes the case-insensitive extension and
		// "struts" prefix checks. It then qualifies if "all XML" validation is on, or if the
		// project is a J2EE project, its parent folder is WEB-INF and XML validation is enabled.
		try {
			if (file == null)
				return false;
			String extension = file.getProjectRelativePath().getFileExtension();
			if (extension == null)
				return false;
			extension = extension.toLowerCase();
			if (!"xml".equals(extension)) //$NON-NLS-1$
				return false;
			String baseName = file.getProjectRelativePath().lastSegment();
			if (baseName == null)
				return false;
			baseName = baseName.toLowerCase();
			if (!baseName.startsWith("struts")) //$NON-NLS-1$
				return false;
			// check if validation is enabled for all .xml files in a project
			if (J2EECore.getDefault().getPreferenceStore().getBoolean(
					"j2ee.enable.xml.validation.all"))
				return true;
			// check the default struts paths: META-INF and WEB-INF
			if (J2EECore.getDefault().getJ2EEProject(file.getProject().getName()) == null)
				return false;
			IContainer container = file.getParent();
			if (container == null)
				return false;
			if (folderClass == null) { try { folderClass = Class.forName("org.eclipse.core.resources.IFolder"); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } } IFolder folder = (IFolder)container.getAdapter(folderClass);
			if (folder != null
					&& J2EECore.getDefault().getPreferenceStore().getBoolean(
							"j2ee.enable.xml.validation")) {
				// Only the immediate parent folder is compared, and case-sensitively, so
				// "web-inf/struts.xml" does not match.
				if ("META-INF".equals(folder.getName()) || "WEB-INF".equals(folder.getName()))
					return true;
			}
			return false;
		} catch (NullPointerException e) {
			J2EECore.getDefault().log("NPE in isXMLResource when checking ".concat(file.getName()));
			return false;
		}
	}

}
