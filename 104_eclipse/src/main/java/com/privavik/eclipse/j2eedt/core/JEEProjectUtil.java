/*
 * Static helpers for Eclipse Java EE projects: merging and pruning build-path arrays, filtering
 * projects by module type, finding jars, source folders and persistence.xml, mapping HTTP URLs to
 * workspace files, reading facets and project or workbench settings, and adding library containers
 * to the build path. Settings come from two places: project-scope preference nodes, with
 * persistent resource properties as the fallback, and a single instance-scope node held in
 * j2eePrefs, which every setter flushes at once. A synchronized map records which requester
 * currently owns a capability upgrade of each project. The begin call must be paired with
 * projectUpgraded or projectUpgradeCanceled by the same requester object.
 */
package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainer;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.jee.common.core.JEECommonPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualResource;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.osgi.service.prefs.BackingStoreException;

public class JEEProjectUtil {

	public static final String USE_WORKBENCH_SETTING = "default";

	/**
	 * Key in the instance-scope node read by isGlobalMergedDeployment and written by
	 * setGlobalMergedDeployment.
	 */
	public static final String ME_PROP_MERGE_UTILITY_MODULES = "me-merge-utility-modules";
	/**
	 * Relative path that locatePersistenceFile appends to each source root of a project.
	 */
	private static final Path P_PATH = new Path("META-INF/persistence.xml");

	private static final String J2EE_PLUGIN_ID = "com.privavik.eclipse.j2eedt.core";
	/**
	 * Shared instance-scope node, fetched once when the class loads; every get and set helper
	 * below reads or writes this one node.
	 */
	private static IEclipsePreferences j2eePrefs = InstanceScope.INSTANCE
			.getNode(J2EE_PLUGIN_ID);
	
	/**
	 * Modifies the project nature(s) of the given project.
	 * 
	 * @param addNatureIds
	 * @param theProject
	 * @param theMonitor
	 * @throws org.eclipse.core.runtime.CoreException
	 * @see com.privavik.eclipse.core.util.ProjectUtil
	 */
	public static void addNatures(String[] addNatureIds, IProject theProject,
			IProgressMonitor theMonitor) throws CoreException {
		ProjectUtil.addNatures(addNatureIds, theProject, theMonitor);
	}

	/**
	 * Modifies the project nature(s) of the given project.
	 * 
	 * @param theNatureId
	 * @param theProject
	 * @param theMonitor
	 * @see com.privavik.eclipse.core.util.ProjectUtil
	 */
	public static void removeNature(String theNatureId, IProject theProject,
			IProgressMonitor theMonitor) {
		ProjectUtil.removeNature(theNatureId, theProject, theMonitor);
	}

	/**
	 * @see ProjectUtil#getBuilderCommand(String, IProjectDescription)
	 */
	public static ICommand getBuilderCommand(String theBuilderId,
			IProjectDescription theDescription) throws CoreException {
		return ProjectUtil.getBuilderCommand(theBuilderId, theDescription);
	}

	/**
	 * @see ProjectUtil#setBuilderCommand(IProjectDescription, ICommand)
	 */
	public static void setBuilderCommand(IProjectDescription theDescription,
			ICommand theNewCommand) throws CoreException {
		ProjectUtil.setBuilderCommand(theDescription, theNewCommand);
	}

	/**
	 * @see ProjectUtil#removeBuilderCommand(IProjectDescription, String)
	 */
	public static void removeBuilderCommand(IProjectDescription theDescription, 
			String theBuilderName) throws CoreException {
		ProjectUtil.removeBuilderCommand(theDescription, theBuilderName);
	}
			
	/**
	 * Appends second list of classpaths to first one, allocating a new array.
	 * 
	 * @param theOldEntries
	 * @param theNewEntries
	 * @return
	 */
	public static IClasspathEntry[] appendClasspathEntries(
			IClasspathEntry[] theOldEntries, IClasspathEntry[] theNewEntries) {
		// Each side may be null or empty, and then the other array is returned as is, so a new
		// array is only made when both hold entries: 2 old plus 3 new gives a 5-slot array with
		// the old ones first.
		IClasspathEntry[] mergedEntries = null;

		if (Util.isNullOrEmpty(theNewEntries)) {
			return theOldEntries;
		}

		if (Util.isNullOrEmpty(theOldEntries)) {
			return theNewEntries;
		}

		// The order is kept: old entries take the leading slots and new ones follow from index
		// theOldEntries.length.
		mergedEntries = new IClasspathEntry[theOldEntries.length
				+ theNewEntries.length];

		System.arraycopy(theOldEntries, 0, mergedEntries, 0,
				theOldEntries.length);
		System.arraycopy(theNewEntries, 0, mergedEntries, theOldEntries.length,
				theNewEntries.length);

		return mergedEntries;
	}

	/**
	 * Drops every entry whose path string equals theRemovalEntry, not just the first, compacting
	 * the survivors to the front of the caller's array in place. For [A, B, A] with A removed, j
	 * ends at 1, the input becomes [B, B, A] and a one-slot [B] is returned. When nothing matches,
	 * each copy is onto itself and the same array comes back.
	 */
	public static IClasspathEntry[] removeClasspathEntry(
			IClasspathEntry[] theOldEntries, String theRemovalEntry) {
		IClasspathEntry[] revisedEntries = theOldEntries;

		if (Util.isNullOrEmpty(theRemovalEntry)) {
			return theOldEntries;
		}

		boolean found = false;

		int j = 0;
		for (int i = 0; i < theOldEntries.length; i++) {
			if (theOldEntries[i].getPath().toString().equals(theRemovalEntry)) {
				found = true;
			} else {
				theOldEntries[j++] = theOldEntries[i];
			}
		}

		if (found) {
			revisedEntries = new IClasspathEntry[j];
			System.arraycopy(theOldEntries, 0, revisedEntries, 0,
					revisedEntries.length);
		}

		return revisedEntries;
	}

	/**
	 * Copies the list to an array and applies the array overload, so both forms filter the same
	 * way.
	 */
	public static IJEEProject[] getProjects(ArrayList<IJEEProject> theProjects, JEEProjectType theType) {
		IJEEProject[] projects = theProjects.toArray(new IJEEProject[theProjects.size()]);
		return getProjects(projects, theType);
	}
	
	/**
	 * Keeps the projects whose type is exactly theType, by identity comparison of the enum
	 * constant.
	 */
	public static IJEEProject[] getProjects(
			IJEEProject[] theProjects, JEEProjectType theType) {
		List<IJEEProject> prjs = new ArrayList<IJEEProject>(theProjects.length);
		for (int i = 0; i < theProjects.length; i++) {
			IJEEProject prj = theProjects[i];
			if (prj.getType() == theType) {
				prjs.add(prj);
			}
		}


		// The array's runtime component type follows the requested type (EJB gives IEJBProject[],
		// WEB gives IWebProject[] and so on), so callers can cast the result to the specific array
		// type. Any other type yields a plain IJEEProject[].
		IJEEProject[] result = null;
		if (theType == JEEProjectType.EJB) {
			result = prjs.toArray(new IEJBProject[prjs.size()]);
		} else if (theType == JEEProjectType.WEB) {
			result = prjs.toArray(new IWebProject[prjs.size()]);
		} else if (theType == JEEProjectType.EAR) {
			result = prjs.toArray(new IEARProject[prjs.size()]);
		} else if (theType == JEEProjectType.APP_CLIENT) {
			result = prjs.toArray(new IAppClientProject[prjs.size()]);
		} else if (theType == JEEProjectType.JCA) {
			result = prjs.toArray(new IJCAProject[prjs.size()]);
		} else {
			result = prjs.toArray(new IJEEProject[prjs.size()]);
		}

		return result;
	}

	/**
	 * @see JavaMetaUtils#getOutputDirectoryPaths(IJavaProject)
	 */
	public static IPath[] getOutputDirectoryPaths(IJavaProject theJavaProject) {
		return JavaMetaUtils.getOutputDirectoryPaths(theJavaProject);
	}
	
	/**
	 * Reads the raw classpath rather than the resolved one, so only source entries declared on
	 * this project are returned, in classpath order. On any failure the error is logged and the
	 * paths gathered so far are returned.
	 */
	public static IPath[] getSourceDirectoryPaths(IJavaProject theJavaProject) {
		ArrayList<IPath> srcpaths = new ArrayList<IPath>();
		try {
			IClasspathEntry[] classpaths = theJavaProject.getRawClasspath();
			if (classpaths.length > 0) {
				for (int i = 0; i < classpaths.length; i++) {
					if (classpaths[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
						IPath srcpath = classpaths[i].getPath();
						if (srcpath != null)
							srcpaths.add(srcpath);
					}
				}
			}
		} catch (Exception e) {
			JEECommonPlugin.getDefault().log("Error collecting output paths", e);
		}
		return srcpaths.toArray(new IPath[srcpaths.size()]);
	}

	/**
	 * Converts an arbitrary string into a controlled representation, removing
	 * spaces, tabs and newlines.
	 * 
	 * @param theName
	 * @return
	 */
	public static String makeJavaName(String theName) {
		if (theName == null) {
			return "";
		} else {
			// Removes spaces, tabs and newlines one after another, so "My App\n" becomes "MyApp".
			// A null name gives an empty string.
			return replaceAll(replaceAll(replaceAll(theName, " ", ""), "\t",
					""), "\n", "");
		}
	}

	public static String replaceFirst(String theTarget, String theOldValue,
			String theNewValue) {
		return StringUtils.replaceOnce(theTarget, theOldValue, theNewValue);
	}
	
	public static String replaceAll(String theTarget, String theOldValue,
			String theNewValue) {
		return StringUtils.replace(theTarget, theOldValue, theNewValue);
	}
	
	/**
	 * Looks in the project-scope node named after the key's qualifier, using the key's local name
	 * as the preference key.
	 */
	public static String getResourceProperty(IProject theResource,
			QualifiedName key) {
		IScopeContext projectScope = new ProjectScope(theResource);
		IEclipsePreferences projectNode = projectScope.getNode(key.getQualifier());
		return getResourceProperty(theResource, projectNode, key);
	}

	/**
	 * The preference node wins. Only when it is null or lacks the key is the persistent property
	 * read. A CoreException there is logged and null is returned, as it is when neither source has
	 * a value.
	 */
	public static String getResourceProperty(IProject theResource, IEclipsePreferences preferences,
			QualifiedName key) {
		String value = null;
		if (preferences != null) {
			value = preferences.get(key.getLocalName(),null);
		}
		if (value == null) {
			try {
				value = theResource.getPersistentProperty(key);
			} catch (CoreException e) {
				JEECommonPlugin.getDefault().log("Unable to retrieve persitent property: " + key, e);
			}
		}
		return value;
	}

	/**
	 * Resolution order: the project's own setting, then the workbench preference j2eePrefKey in
	 * j2eePrefs, then defaultValue. A project value is parsed with Boolean.valueOf, so any text
	 * other than "true" (ignoring case) counts as false.
	 */
	public static boolean isBooleanProjectPropertySet(IProject theProject,
			QualifiedName projectQName, String j2eePrefKey, boolean defaultValue) {
		String projectValue = JEEProjectUtil.getResourceProperty(theProject, projectQName);
		if (projectValue != null) {
			return  Boolean.valueOf(projectValue).booleanValue();
		}
		// With no workbench key given, the default is used directly instead of querying j2eePrefs.
		return j2eePrefKey != null ? getBooleanPref(j2eePrefKey, defaultValue) : defaultValue;
	}

	/**
	 * A null project yields an empty mutable set. Otherwise the jars in the underlying folder of
	 * the component's WEB-INF/lib are collected.
	 */
	public static Set<String> getWebLibJarNames(IWebProject theJ2EEProject) {
		if (theJ2EEProject == null) {
			return new HashSet<String>();
		}
		final IContainer libFolder = theJ2EEProject.getComponent()
				.getRootFolder().getFolder("WEB-INF/lib").getUnderlyingFolder();
		return getFolderJarNames(libFolder);
	}

	/**
	 * Returns bare file names, not paths. The set merges duplicates, and a missing folder gives an
	 * empty set.
	 */
	public static Set<String> getFolderJarNames(final IContainer libFolder) {
		final Set<String> libs = new HashSet<String>();
		if (libFolder == null || !libFolder.exists()) {
			return libs;
		}
		IResourceVisitor visitor = new IResourceVisitor() {
			public boolean visit(IResource resource) throws CoreException {
				// The suffix test is case sensitive, so "A.JAR" is not collected. The folder
				// itself is also visited but is only added if its own name ends in .jar.
				if (resource.getName().endsWith(".jar")) {
					libs.add(resource.getName());
				}
				return true;
			}
		};
		try {
			// DEPTH_ONE limits the visit to the folder and its direct children; jars in subfolders
			// are not listed.
			libFolder.accept(visitor, IResource.DEPTH_ONE, false);
		} catch (CoreException e) {
			JEECommonPlugin.getDefault().log("Unable to visit jars in " + libFolder, e);
		}
		return libs;
	}


	/**
	 * Locate the JAR file within the classpath of theJavaProject.
	 *
	 * @param javaProject theJavaProject.
	 * @param jarName   IPath describing the full or partial path to the jar file.
	 * @return
	 */
	public static IFile findJarOnClasspath(
			IJavaProject javaProject, IPath jarName) {
		// Matching is by file name only: the last segment of jarName is compared with the last
		// segment of each library entry, so "lib/a.jar" and "a.jar" find the same jar.
		if (jarName == null || jarName.segmentCount() == 0) {
			return null;
		}
		try {
			IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
			// Resolved classpath with unresolved entries ignored, so containers and variables are
			// already expanded into library entries.
			IClasspathEntry[] classpathEntries = javaProject.getResolvedClasspath(true);
			for (int index = 0, max = classpathEntries.length; index < max; index ++) {
				IClasspathEntry cur = classpathEntries[index];
				if (cur.getEntryKind() == IClasspathEntry.CPE_LIBRARY &&
						cur.getPath().lastSegment().equals(jarName.lastSegment())) {
					// Library paths are first tried as workspace paths. If no file exists there
					// and the path lies under the workspace's disk location, the shared leading
					// segments are stripped to make it workspace-relative again, and null is
					// returned if that file is missing too.
					IPath fullPath = cur.getPath().makeAbsolute();
					IFile jarFile = wsRoot.getFile(fullPath);
					if (!jarFile.exists()) {
						IPath workspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();
						if (workspaceRoot.isPrefixOf(fullPath)) {
							IPath rootRelPath =
								fullPath.makeUNC(true).removeFirstSegments(fullPath.matchingFirstSegments(workspaceRoot));
							jarFile = wsRoot.getFile(rootRelPath);
							if (!jarFile.exists()) {
								return null;
							}
						}
					}
					// The first matching library ends the search, even if later entries would also
					// match.
					return jarFile;
				} else if (cur.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
					IProject projInPath = Util.getProject(cur.getPath());
					IJavaProject javaProjInPath = Util.getJavaProject(projInPath);
					if (javaProjInPath != null) {
						IFile jarFileInPath = findJarOnClasspath(
								javaProjInPath, jarName);
						if (jarFileInPath != null) {
							return jarFileInPath;
						}
					}
				}
			}

		} catch (Exception e) {
			// Any exception, including those from the recursive searches, is logged and ends the
			// search with null.
			JEECommonPlugin.getDefault().log(
					"Unable to determin location of " + jarName + " on classpath", e);
		}
		return null;
	}

	public static IPath HttpURLToWorkspacePath(String queryURL) {
		URL workingUrl = null;
		try {
			workingUrl = new URL(queryURL);
		} catch (MalformedURLException e) {
			return null;
		}

		String protocol = workingUrl.getProtocol();
		if (Util.isNullOrEmpty(protocol)) return null;
		// startsWith accepts both http and https.
		if (!protocol.toLowerCase().startsWith("http")) return null;

		String workingUrlPathString = workingUrl.getPath();
		IPath workingUrlPath = new Path(workingUrlPathString);
		if (Util.isNullOrEmpty(workingUrlPath.getFileExtension())) return null;
		if (workingUrlPath.segmentCount() < 2) return null;

		// skip host name .... skip port ... parse the context root
		String queryProjectContextRoot = "/" + workingUrlPath.segment(0);
		String queryContextRootRelPath = workingUrlPath.removeFirstSegments(1).toPortableString();
		IWebProject targetWebPrj = null;
		Collection<IWebProject> webProjects = JEEProjectManager.getWebProjects();
		IPath result = null;
		for (IWebProject webPrj : webProjects) {
			String contextRoot = webPrj.getContextRoot();
			// The context root must equal "/" plus the first segment exactly. Several web projects
			// may share it, so the loop goes on until one gives a path that exists in the
			// workspace.
			if (queryProjectContextRoot.equals(contextRoot)) {
				targetWebPrj = webPrj;
				IVirtualResource member = targetWebPrj.getComponent()
				.getRootFolder()
				.findMember(queryContextRootRelPath);
				// Projects where the relative path is not found are passed over.
				if (member == null) {
					continue;
				}
				result = member.getWorkspaceRelativePath();
				if (Util.getWorkspaceRoot().exists(result)) {
					break;
				}
			}
		}
		// If no candidate exists in the workspace, the path from the last project whose member was
		// found is returned; null means none was found.
		return result;
	}

	/**
	 * This class doesn't need to be instantiated
	 */
	protected JEEProjectUtil() {
		// do nothing
	}

	
	/*
	 * Project settings handling
	 */

	/**
	 * Returns initialized Eclipse nodes for specified project.
	 * @param project project to get nodes for
	 * @return project nodes
	 */
	public static IEclipsePreferences getProjectSettings(IProject project) {
	    // Unlike getResourceProperty, this always uses this plugin's id as the node name, so
	    // settings here live apart from the instance-scope j2eePrefs.
	    IScopeContext projectScope = new ProjectScope(project);
	    IEclipsePreferences projectNode = projectScope.getNode(J2EE_PLUGIN_ID);
		return projectNode;
	}

	/**
	 * Flushes project settings to persistent storage.
	 * @param settings project nodes to save
	 */
	public static void flushProjectSettings(IEclipsePreferences settings) {
		// Changes made to the node only reach disk through this flush; a failure is logged, not
		// thrown.
		try {
			settings.flush();
		} catch (BackingStoreException e) {
			JEECommonPlugin.getDefault().log("Failed to save preferences change", e);
		}
	}
	
	/**
	 * Source roots are tried in the order given, and the first one holding
	 * META-INF/persistence.xml wins. Null means none of them has it.
	 */
	public static IFile locatePersistenceFile (IProject project) {
		IJavaProject jProject = Util.getJavaProject(project);
		IPath[] srcPath = JavaMetaUtils.getSourcePackageFragmentRootPaths(jProject);
		for(int i=0; i<srcPath.length; i++) {
			IFile pFile = project.getFile(srcPath[i].append(P_PATH));
			if (pFile != null && pFile.exists()) {
				return pFile;
			}
		}
		return null;
	}
	
	/**
	 * False when the project cannot be read as faceted, or when the id names no defined facet. The
	 * id is checked to be defined before the facet is looked up.
	 */
	public static boolean hasFacet(IProject project, String facetID) {
		IFacetedProject facetedProject=null;
		try {
			facetedProject = ProjectFacetsManager.create(project);
		} catch (CoreException e) {
			return false;
		}
		if (facetedProject!=null && ProjectFacetsManager.isProjectFacetDefined(facetID)) {
			IProjectFacet projectFacet = ProjectFacetsManager.getProjectFacet(facetID);
			return facetedProject.hasProjectFacet(projectFacet);
		}
		return false;
	}
	
	/**
	 * Same lookup as the id form, but with a facet object, so no definition check is needed.
	 */
	public static boolean hasFacet (IProject project, IProjectFacet facet) {
		IFacetedProject facetedProject=null;
		try {
			facetedProject = ProjectFacetsManager.create(project);
		} catch (CoreException e) {
			return false;
		}
		if (facetedProject!=null && facetedProject.hasProjectFacet(facet)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the installed version string, or null when the facet is unknown, not installed, or
	 * the project cannot be read as faceted.
	 */
	public static String getFacetVersion (IProject project, String facetID) {
		IFacetedProject facetedProject=null;
		try {
			facetedProject = ProjectFacetsManager.create(project);
		} catch (CoreException e) {
			return null;
		}
		if (facetedProject!=null && ProjectFacetsManager.isProjectFacetDefined(facetID)) {
			IProjectFacet projectFacet = ProjectFacetsManager.getProjectFacet(facetID);
			IProjectFacetVersion installedVersion = facetedProject.getInstalledVersion(projectFacet);
			return installedVersion!= null ? installedVersion.getVersionString() : null;
		}
		return null;
	}

	/**
	 * Works only when the resource belongs to the same workspace project as the module. Otherwise,
	 * or for null input, the result is an immutable empty list. The result can hold several
	 * entries when one file is mapped into more than one place.
	 */
	public static List<IVirtualResource> locateVirtualResource(IResource resource, IJEEProject project) {
		if (resource == null || project == null || !resource.getProject().equals(project.getProject())) {
			return Collections.emptyList();
		} else {
			List<IVirtualResource> res = new ArrayList<IVirtualResource>();
			locateVirtualResource(resource, project.getRootFolder(), res);
			return res;
		}
	}

	/**
	 * Depth-first walk of the virtual tree. A member is added when its underlying resource equals
	 * the target, and folders are always descended into, so matches at every depth are collected.
	 */
	private static void locateVirtualResource(IResource resource, IVirtualFolder folder,
			List<IVirtualResource> result) {
		try {
			for (IVirtualResource res : folder.members()) {
				if (res.getUnderlyingResource().equals(resource)) {
					result.add(res);
				}
				if (res.getType() == IVirtualResource.FOLDER) {
					locateVirtualResource(resource, (IVirtualFolder) res, result);
				}
			}
		} catch (CoreException e) {
			//ignore, no more chances here
		}
	}

	public static String getProjectTypeFileExtension(IJEEProject theProject) {
		// Drops the first character of the extension, so an extension given as ".war" is returned
		// as "war".
		return theProject.getModuleFileExtension().substring(1);
	}
	
	/**
	 * For a web project this is the underlying folder of WEB-INF/lib. Otherwise it is the folder
	 * of the first resolved library whose path starts with the project's name, and failing both it
	 * is the project's "lib" folder.
	 */
	public static IContainer getLibDir(IProject project){
		IWebProject webProject = JEEProjectManager.createWebProject(project);
		if (webProject != null) {
			return webProject.getRootFolder()
				.getFolder("/WEB-INF/lib")
				.getUnderlyingFolder();
		} else {
			IPath projectPath = new Path(project.getName());
			try {
				IJavaProject javaProject = JavaCore.create(project);
				IClasspathEntry[] classPathEntry = javaProject.getResolvedClasspath(true);
				for (int i = 0; i < classPathEntry.length; i++) {
					if(classPathEntry[i].getEntryKind()==IClasspathEntry.CPE_LIBRARY) {
						IPath path = classPathEntry[i].getPath();
						if(projectPath.isPrefixOf(path)) {
							// Strips the project segment and the jar name: "/app/lib/x.jar" in
							// project "app" gives the folder "lib".
							return project.getFolder(path.removeFirstSegments(1).removeLastSegments(1));
						}
					}
				}
			} catch (JavaModelException e) {
			}
		}
		
		// fallback for non-web projects
		return project.getFolder("lib");
	}
	
	public static boolean isGlobalMergedDeployment() {
		// Defaults to merged deployment. An empty stored value also means true, and otherwise only
		// "true" (ignoring case) does.
		String value = getStringPref(ME_PROP_MERGE_UTILITY_MODULES, "true");
		if (value == null || value.length() == 0) {
			return true;
		} else {
			return Boolean.parseBoolean(value);
		}
	}
	
	public static void setGlobalMergedDeployment(boolean value) {
		setPref(ME_PROP_MERGE_UTILITY_MODULES, Boolean.toString(value));
	}
	
	public static boolean getBooleanPref (String pref, boolean defaultValue) {
		return j2eePrefs.getBoolean(pref, defaultValue);
	}
	
	public static String getStringPref (String pref, String defaultValue) {
		return j2eePrefs.get(pref, defaultValue);
	}
	
	/**
	 * Each put is flushed at once, so a value is on disk when this returns. A flush failure is
	 * logged and the in-memory value is kept.
	 */
	public static void setPref (String pref, String value) {
		j2eePrefs.put(pref, value);
		try {
            j2eePrefs.flush();
        } catch (BackingStoreException e) {
        	JEECommonPlugin.getDefault().log(e);
        }
	}
	
	public static void setPref (String pref, boolean value) {
		j2eePrefs.putBoolean(pref, value);
		try {
            j2eePrefs.flush();
        } catch (BackingStoreException e) {
        	JEECommonPlugin.getDefault().log(e);
        }
	}


	/** project -> the requester of the capability upgrade running on it */
	private static final Map<IProject, Object> upgradesInProgress = new HashMap<IProject, Object>();

	/**
	 * Starts a capability upgrade of the project (adding a framework's support to it). Only one
	 * upgrade of a project runs at a time: while another requester's upgrade runs, this returns
	 * false. Each begun upgrade ends with projectUpgraded or projectUpgradeCanceled.
	 */
	public static boolean beginProjectUpgrade(IProject project, Object requester) {
		// The same requester may begin again and still gets true, since ownership is compared by
		// identity. There is no count, so a single end call releases it.
		synchronized (upgradesInProgress) {
			Object current = upgradesInProgress.get(project);
			if (current != null && current != requester)
				return false;
			upgradesInProgress.put(project, requester);
			return true;
		}
	}

	/**
	 * Ends the requester's upgrade of the project, after the upgrade was done.
	 */
	public static void projectUpgraded(IProject project, Object requester) {
		endProjectUpgrade(project, requester);
	}

	/**
	 * Ends the requester's upgrade of the project, after the upgrade was given up.
	 */
	public static void projectUpgradeCanceled(IProject project, Object requester) {
		endProjectUpgrade(project, requester);
	}

	private static void endProjectUpgrade(IProject project, Object requester) {
		synchronized (upgradesInProgress) {
			// Only the owning requester can release the project. Calls from any other object, or
			// for a project with no upgrade running, change nothing.
			if (upgradesInProgress.get(project) == requester)
				upgradesInProgress.remove(project);
		}
	}

	/**
	 * Adds the chosen libraries to the project's build path, each as a container entry at the
	 * end: a library Module by its library container id, an MEClasspathContainer by its path and
	 * a String by the user library of that name. Libraries already on the build path are skipped.
	 *
	 * @return OK, or an ERROR status when the build path cannot be read or written
	 */
	public static IStatus installLibraryContainers(IJavaProject javaProject, List libList, IProgressMonitor monitor) {
		try {
			// Works on a copy of the raw classpath. New container entries go at the end, and
			// existing entries keep their order.
			List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
			Collections.addAll(entries, javaProject.getRawClasspath());
			int oldSize = entries.size();
			for (Iterator iter = libList.iterator(); iter.hasNext();) {
				Object lib = iter.next();
				IPath path = null;
				// Objects of any other type get no path and are skipped.
				if (lib instanceof Module)
					path = new Path(((Module) lib).getMeLibraryId());
				else if (lib instanceof MEClasspathContainer)
					path = ((MEClasspathContainer) lib).getPath();
				else if (lib instanceof String)
					path = JavaMetaUtils.getUserLibraryPath((String) lib);
				// The duplicate check runs against the growing list, so a library listed twice in
				// libList is added only once.
				if (path != null && !hasContainerEntry(entries, path))
					entries.add(JavaCore.newContainerEntry(path));
			}
			// The build path is written only when something was added, which avoids a needless
			// classpath change and rebuild.
			if (entries.size() != oldSize)
				javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), monitor);
			return Status.OK_STATUS;
		} catch (JavaModelException e) {
			return new Status(IStatus.ERROR, J2EE_PLUGIN_ID, e.getMessage(), e);
		}
	}

	/**
	 * Installs a library container that Java EE 5 also provides (e.g. the JAX-WS API) on a Java
	 * project: below Java EE 5 it is added at the end of the build path; on a Java EE 5 or later
	 * web project it goes ahead of the other containers, so that its classes come before the Java
	 * EE libraries. Nothing changes when the container is already on the build path.
	 */
	public static void installContainerBeforeJEE5(IJavaProject javaProject, Module module,
			MEClasspathContainer container, IProgressMonitor monitor) throws JavaModelException {
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		Collections.addAll(entries, javaProject.getRawClasspath());
		IPath path = container.getPath();
		if (hasContainerEntry(entries, path))
			return;
		IClasspathEntry entry = JavaCore.newContainerEntry(path);
		IWebProject webProject = JEEProjectManager.isWebProject(javaProject.getProject())
				? JEEProjectManager.createWebProject(javaProject.getProject()) : null;
		// By default the entry is appended. On a Java EE 5 or later web project it takes the index
		// of the first container entry instead: for [src, JRE container, lib] it lands at index 1.
		// If there is no container, it stays at the end.
		int index = entries.size();
		if (webProject != null && webProject.isJEE5PlusSpec()) {
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
					index = i;
					break;
				}
			}
		}
		entries.add(index, entry);
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), monitor);
	}

	/**
	 * Only container entries count, compared by full path equality; a library or project entry
	 * with the same path does not.
	 */
	private static boolean hasContainerEntry(List<IClasspathEntry> entries, IPath path) {
		for (IClasspathEntry entry : entries) {
			if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER && entry.getPath().equals(path))
				return true;
		}
		return false;
	}
}
