package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.builder.WebClasspathBuilder;
import com.privavik.eclipse.j2eedt.taglib.ITaglibInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;

/**
 * Static helpers for natures, builders, classpaths, dependent projects, deploy settings and taglib
 * lookup. Project type numbers used here: 1 is EAR, 2 is web, 3 is EJB and 5 is web module, as
 * getProjects shows by the array type it builds for each.
 */
public class J2EEProjectUtil {

    
    /***
     * Test to see if this project has J2EE nature.
     * @param project
     * @return boolean
     */
    public static boolean hasJ2EENature(IProject project) {
        // True when any one of the three natures is present. A nature check that throws counts as
        // absent.
        if (!hasWebNature(project) &&
            !hasEJBNature(project) &&
            !hasEARNature(project)) {
            return false;
        }
        return true;
    }
    
    /***
     * Test to see if this project has Web nature.
     * @param project
     * @return boolean
     */
    public static boolean hasWebNature(IProject project) {
        try {
            // hasNature throws CoreException for a project that does not exist or is closed, so
            // such a project reports false here.
            return project.hasNature("com.privavik.eclipse.j2eedt.core.webnature");
        } catch (CoreException e) {
            return false;
        }
    }

    /***
     * Test to see if this project has EJB nature.
     * @param project
     * @return boolean
     */
    public static boolean hasEJBNature(IProject project) {
        try {
            return project.hasNature("com.privavik.eclipse.j2eedt.core.ejbnature");
        } catch (CoreException e) {
            return false;
        }
    }

    
    /***
     * Test to see if this project has Enterprise Application nature.
     * @param project
     * @return boolean
     */
    public static boolean hasEARNature(IProject project) {
        try {
            return project.hasNature("com.privavik.eclipse.j2eedt.core.earnature");
        } catch (CoreException e) {
            return false;
        }
    }
    
    /***
     * Add Web nature to a project.
     * @param project
     * @param monitor
     * @throws CoreException
     */
    public static void addWebNature(IProject project, IProgressMonitor monitor) throws CoreException {
        // The Java nature is added with the web nature. Removing the web nature later leaves the
        // Java nature in place.
        addNatures(new String[] { "com.privavik.eclipse.j2eedt.core.webnature", "org.eclipse.jdt.core.javanature" }, project, monitor);
    }
    
    /***
     * Remove Web nature to a project.
     * @param project
     * @param monitor
     * @throws CoreException
     */    
    public static void removeWebNature(IProject project, IProgressMonitor monitor)
            throws CoreException {
        removeNature("com.privavik.eclipse.j2eedt.core.webnature", project, monitor);
    }

    
    /***
     * Add EJB nature to a project.
     * @param project
     * @param monitor
     * @throws CoreException
     */
    public static void addEJBNature(IProject project, IProgressMonitor monitor) throws CoreException {
        addNatures(new String[] { "com.privavik.eclipse.j2eedt.core.ejbnature", "org.eclipse.jdt.core.javanature" }, project, monitor);
    }

    
    /***
     * Add Enterprise Application nature to a project.
     * @param project
     * @param monitor
     * @throws CoreException
     */
    public static void addEARNature(IProject project, IProgressMonitor monitor) throws CoreException {
        // EAR projects get only their own nature, with no Java nature, which is why EAR projects
        // skip the classpath steps in addDependentProjects and removeDependentProjects.
        addNatures(new String[] {
            "com.privavik.eclipse.j2eedt.core.earnature",
        }, project, monitor);
    }

    /***
     * Add nature IDs to project.
     * @param natureIDs
     * @param project
     * @param monitor
     * @throws CoreException
     */
    public static void addNatures(String[] natureIDs, IProject project, IProgressMonitor monitor)
            throws CoreException {
        ProjectUtil.addNatures(natureIDs, project, monitor);
    }

    /***
     * Removes a nature ID from a project.
     * @param natureID
     * @param project
     * @param monitor
     */
    public static void removeNature(String natureID, IProject project, IProgressMonitor monitor) {
        ProjectUtil.removeNature(natureID, project, monitor);
    }

    /***
     * Retrieves a builder command from a project.
     * @param builderName
     * @param description
     * @return ICommand
     * @throws CoreException
     */
    public static ICommand getBuilderCommand(String builderName, IProjectDescription description)
            throws CoreException {
        return ProjectUtil.getBuilderCommand(builderName, description);
    }

    /***
     * Sets builder command in the project.
     * @param description
     * @param builderCommand
     * @throws CoreException
     */
    public static void setBuilderCommand(IProjectDescription description, ICommand builderCommand)
            throws CoreException {
        ProjectUtil.setBuilderCommand(description, builderCommand);
    }

    /***
     * Remove builder command from configuration. 
     * @param description
     * @param builderName
     * @throws CoreException
     */
    public static void removeBuilderCommand(IProjectDescription description, String builderName)
            throws CoreException {
        ProjectUtil.removeBuilderCommand(description, builderName);
    }

    /***
     * Append additional classpath entries to entries array.
     * @param entries
     * @param newEntries
     * @return IClasspathEntry[]
     */
    public static IClasspathEntry[] appendClasspathEntries(IClasspathEntry[] entries, IClasspathEntry[] newEntries) {
        IClasspathEntry[] resultEntries = null;

        // No copy is made when either side is null or empty. The other array is returned as is,
        // and it may itself be null.
        if (Util.isNullOrEmpty(newEntries)) {
            return entries;
        }

        if (Util.isNullOrEmpty(entries)) {
            return newEntries;
        }

        // For example, 2 existing and 3 new entries give a new array of 5, with the existing ones
        // first and their order kept.
        resultEntries = new IClasspathEntry[entries.length + newEntries.length];
        System.arraycopy(entries, 0, resultEntries, 0, entries.length);
        System.arraycopy(newEntries, 0, resultEntries, entries.length, newEntries.length);

        return resultEntries;
    }

    /**
     * Adds the library's classpath container (its id is the container path) to the project's raw
     * classpath, unless the project has it already.
     */
    public static void addLibraryToClasspath(IJavaProject javaProject, String libraryId) throws CoreException {
        IPath containerPath = new Path(libraryId);
        IClasspathEntry[] entries = javaProject.getRawClasspath();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getEntryKind() == IClasspathEntry.CPE_CONTAINER && entries[i].getPath().equals(containerPath)) {
                return;
            }
        }
        javaProject.setRawClasspath(appendClasspathEntries(entries,
                new IClasspathEntry[] { JavaCore.newContainerEntry(containerPath) }), null);
    }

    /***
     * Iterates through the members of a folder and adds any JARs found to
     * the classpath of the associated project. 
     * @param folderPath
     * @param javaProject
     * @param monitor
     * @return IStatus
     */
    public static IStatus addFolderContents2Classpath(IPath folderPath, IJavaProject javaProject,
            IProgressMonitor monitor) {
        try {
            // folderPath is relative to the project. A folder that is missing counts as nothing to
            // add and still gives an OK status.
            IFolder srcFolder = javaProject.getProject().getFolder(folderPath);
            if (srcFolder == null || !srcFolder.exists()) {
                return Util.getOKStatus();
            }

            IResource[] members = srcFolder.members();
            IPath[] jars = new IPath[members.length];
            int current = 0;
            // Only direct members are scanned. Files ending in .jar or .zip in any case, such as
            // "lib.JAR", are taken. Subfolders and other files are skipped.
            for (int i = 0; i < jars.length; i++) {
                if (members[i] instanceof IFile
                        && members[i].getFileExtension() != null
                        && (members[i].getFileExtension().equalsIgnoreCase("jar") || members[i].getFileExtension().equalsIgnoreCase(
                                "zip"))) {
                    jars[current++] = members[i].getFullPath();
                }
            }

            // assure the arry has no blank entries
            IPath[] realJars = new IPath[current];
            for (int i = 0; i < current; i++) {
                realJars[i] = jars[i];
            }
            WebClasspathBuilder.addJar2ProjectClasspath(javaProject, realJars, monitor);
        } catch (CoreException ex) {
            J2EECore.getDefault().log(ex);
            return ex.getStatus();
        }
        // OK is returned only when no CoreException occurred. Otherwise the logged exception's
        // status is returned.
        return StatusInfo.OK_STATUS;
    }

    /***
     * Removes a classpath entry from entries based on the entry's path.
     * @param entries
     * @param removeEntryPath
     * @return IClasspathEntry[]
     */
    public static IClasspathEntry[] removeClasspathEntry(IClasspathEntry[] entries, String removeEntryPath) {
        // Keeps the caller's original array reference, to return when nothing matches.
        IClasspathEntry[] result = entries;

        // A null or empty path removes nothing and returns entries unchanged. entries itself must
        // not be null.
        if (Util.isNullOrEmpty(removeEntryPath)) {
            return entries;
        }

        boolean matchingEntry = false;
        int current = 0;

        // rebuild classpath minus matching entry
        for (int i = 0; i < entries.length; i++) {
            // Match is an exact string comparison of the entry path. Matching entries are
            // compacted out of the caller's array in place. For example, [a,b,c] minus b leaves
            // the input as [a,c,c] and returns [a,c].
            if (!entries[i].getPath().toString().equals(removeEntryPath)) {
                entries[current++] = entries[i];
            } else {
                matchingEntry = true;
            }
        }

        // we ddin't find any match, nothing to remove.
        // return original entries
        if (matchingEntry == false) {
            return result;
        }

        // The result is a new array of the kept entries, copied from the compacted front.
        result = new IClasspathEntry[current];
        System.arraycopy(entries, 0, result, 0, result.length);
        return result;
    }

    /***
     * Filters projects of a specified type.
     * @param list
     * @param projectType
     * @return IJ2EEProject[]
     */
    public static IJ2EEProject[] getProjects(ArrayList list, int projectType) {
        // Every list element must be an IJ2EEProject, or toArray throws ArrayStoreException.
        return getProjects((IJ2EEProject[]) list.toArray(new IJ2EEProject[list.size()]), projectType);
    }

    /***
     * Filters projects of a specific type.
     * @param projects
     * @param projectType
     * @return IJ2EEProject[]
     */
    public static IJ2EEProject[] getProjects(IJ2EEProject[] projects, int projectType) {
        // projects must not be null.
        ArrayList filtered = new ArrayList(projects.length);
        for (int i = 0; i < projects.length; i++) {
            IJ2EEProject temp = projects[i];
            if (temp.getProjectType() == projectType) {
                filtered.add(temp);
            }
        }
        IJ2EEProject[] result = null;

        // The array is built with the concrete element type so that callers can cast the result to
        // EJBProject[], WebProject[] and so on. A cast of a plain IJ2EEProject[] would throw
        // ClassCastException. Each project of a given type must be an instance of the matching
        // class, or toArray throws ArrayStoreException.
        if (projectType == 3) {
            result = (EJBProject[]) filtered.toArray(new EJBProject[filtered.size()]);
        } else if (projectType == 2) {
            result = (WebProject[]) filtered.toArray(new WebProject[filtered.size()]);
        } else if (projectType == 5) {
            result = (WebProjectModule[]) filtered.toArray(new WebProjectModule[filtered.size()]);
        } else if (projectType == 1) {
            result = (EARProject[]) filtered.toArray(new EARProject[filtered.size()]);
        } else {
            // unknown project type. Return generic implementation of IJ2EEProject
            result = (IJ2EEProject[]) filtered.toArray(new IJ2EEProject[filtered.size()]);
        }
        return result;
    }

    /***
     * Filters EJB projects.
     * @param projects
     * @return EJBProject[]
     */
    public static EJBProject[] getEJBProjects(IJ2EEProject[] projects) {
        return (EJBProject[]) getProjects(projects, 3);
    }

    /***
     * Filters EJB projects.
     * @param projects
     * @return EJBProject[]
     */
    public static EJBProject[] getEJBProjects(ArrayList projects) {
        return (EJBProject[]) getProjects(projects, 3);
    }

    /***
     * Filters web projects.
     * @param projects
     * @return WebProject[]
     */
    public static WebProject[] getWebProjects(IJ2EEProject[] projects) {
        return (WebProject[]) getProjects(projects, 2);
    }

    /***
     * Filters web projects.
     * @param projects
     * @return WebProject[]
     */
    public static WebProject[] getWebProjects(ArrayList projects) {
        return (WebProject[]) getProjects(projects, 2);
    }

    /***
     * Filters web project modules.
     * @param projects
     * @return WebProjectModule[]
     */
    public static WebProjectModule[] getWebProjectModules(IJ2EEProject[] projects) {
        return (WebProjectModule[]) getProjects(projects, 5);
    }

    /***
     * Filters web project modules.
     * @param projects
     * @return WebProjectModule[]
     */
    public static WebProjectModule[] getWebProjectModules(ArrayList projects) {
        return (WebProjectModule[]) getProjects(projects, 5);
    }

    /***
     * Adds dependent projects to the referenced projects and the classpath
     * of a host project.
     * @param projectInContext
     * @param projects
     * @param monitor
     * @throws CoreException
     */
    public static void addDependentProjects(IJ2EEProject projectInContext, IJ2EEProject[] projects, IProgressMonitor monitor)
            throws CoreException {
        // quick return
        if (projects.length == 0) {
            return;
        }

        // A null monitor is replaced so the SubProgressMonitor instances below always have a
        // parent.
        IProgressMonitor m = (monitor == null ? new NullProgressMonitor() : monitor);

        // transform all j2ee projects to IProjects
        IProject[] jspProjects = J2EEProjectUtil.j2eeProjects2IProjects(projects);

        // append the project requirements at the end of the current requirements
        IProject[] currentProjectRequirements = projectInContext.getProject().getReferencedProjects();
        // Existing references keep their order and the new projects follow them. Nothing here
        // checks whether a project is already referenced.
        IProject[] combinedRequirements = new IProject[currentProjectRequirements.length + jspProjects.length];
        System.arraycopy(currentProjectRequirements, 0, combinedRequirements, 0,
                currentProjectRequirements.length);
        System.arraycopy(jspProjects, 0, combinedRequirements, currentProjectRequirements.length,
                jspProjects.length);

        // save the requirements back to the project
        IProjectDescription description = projectInContext.getProject().getDescription();
        description.setReferencedProjects(combinedRequirements);
        projectInContext.getProject().setDescription(description, new SubProgressMonitor(m, 1));

        // For EAR projects the project references are the only change. The steps below cast to
        // J2EEProject and need a Java project.
        if (projectInContext.getProjectType() == 1) {
            // no need to modify classpath further for EAR projects
            return;
        }

        IJavaProject javaProject = ((J2EEProject) projectInContext).getJavaProject();
        String[] requiredProjects = javaProject.getRequiredProjectNames();

        // we must also modify the Classpath Added Libraries
        IClasspathEntry[] classpath = javaProject.getRawClasspath();

        // skip projects that are already required
        for (int i = 0; i < jspProjects.length; i++) {
            // This runs after the references were saved. The references use the full list, while
            // nulling here only keeps projects that are already required out of the classpath.
            for (int j = 0; j < requiredProjects.length; j++) {
                if (jspProjects[i].getName().equals(requiredProjects[j])) {
                    jspProjects[i] = null;
                    break;
                }
            }
        }

        ArrayList list = new ArrayList(classpath.length + jspProjects.length +1);
        boolean entryAdded = false;
        for (int i = 0; i < classpath.length; i++) {
            // For example, [src1, src2, lib, con] becomes [src1, src2, P, lib, con]. entryAdded
            // makes sure the new entries go in only once, however many non-source entries follow.
            if (classpath[i].getEntryKind() != IClasspathEntry.CPE_SOURCE && !entryAdded) {
                // place new classpath entries before the first non-source entry
                // so they have precedence. Also, make sure we only add
                // the entries once since there can be more than one library.
                for (int j = 0; j < jspProjects.length; j++) {
                    IProject project = jspProjects[j];
                    // Only projects with the Java nature get a classpath entry. Others are added
                    // to the project references only.
                    if (project != null && project.hasNature("org.eclipse.jdt.core.javanature")) {
                        list.add(JavaCore.newProjectEntry(project.getFullPath()));
                    }
                }
                entryAdded = true;
            }
            list.add(classpath[i]);
        }
        // When every entry is a source entry, or the classpath is empty, the new entries go at the
        // end.
        if (!entryAdded) { // we didn't find any other libraries, so just append
            for (int j = 0; j < jspProjects.length; j++) {
                IProject project = jspProjects[j];
                if (project != null && project.hasNature("org.eclipse.jdt.core.javanature")) {
                    list.add(JavaCore.newProjectEntry(project.getFullPath()));
                }
            }
        }

        // save new entries
        javaProject.setRawClasspath(
            (IClasspathEntry[]) list.toArray(new IClasspathEntry[list.size()]), 
            javaProject.getOutputLocation(), 
            new SubProgressMonitor(m, 1));
    }

    /***
     * Removes dependent project from host context.
     * @param projectInContext
     * @param projects
     * @param monitor
     * @throws CoreException
     */
    public static void removeDependentProjects(IJ2EEProject projectInContext, IJ2EEProject[] projects,
            IProgressMonitor monitor) throws CoreException {
        // quick exit
        if (projects.length == 0) {
            return;
        }

        // A null monitor is replaced so that the classpath save has a parent monitor.
        IProgressMonitor m = (monitor == null ? new NullProgressMonitor() : monitor);

        IProject[] currentProjectReqs = projectInContext.getProject().getReferencedProjects();

        // With no project references at all, the method returns before the classpath is looked at,
        // so project entries on the classpath stay.
        if (currentProjectReqs.length == 0) {
            return;
        }

        // get all IProjects for j2eeProjects
        IProject[] jspProjects = j2eeProjects2IProjects(projects);

        // build new requirements, filtering out projects to remove
        ArrayList newProjectReqs = new ArrayList(currentProjectReqs.length);
        for (int i = 0; i < currentProjectReqs.length; i++) {
            boolean readd = false;
            // Projects are compared with equals on IProject. The inner loop stops at the first
            // match.
            for (int j = 0; j < jspProjects.length && !readd; j++) {
                readd = (jspProjects[j].equals(currentProjectReqs[i]));
            }

            if (!readd) {
                newProjectReqs.add(currentProjectReqs[i]);
            }
        }

        IProjectDescription description = projectInContext.getProject().getDescription();
        description.setReferencedProjects((IProject[]) newProjectReqs.toArray(new IProject[newProjectReqs.size()]));
        // No monitor is passed here. Only the classpath save below reports progress.
        projectInContext.getProject().setDescription(description, null);

        // nothing else to do for EAR projects
        if (projectInContext.getProjectType() == 1) {
            return;
        }

        IJavaProject javaProject = ((J2EEProject) projectInContext).getJavaProject();
        IClasspathEntry[] classpath = javaProject.getRawClasspath();
        ArrayList list = new ArrayList(classpath.length +1);

        for (int i = 0; i < classpath.length; i++) {
            IClasspathEntry ce = classpath[i];

            // Only project entries are compared, by full path. Source, library, variable and
            // container entries are always kept.
            if (ce.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
                boolean match = false;
                for (int j = 0; j < jspProjects.length && !match; j++) {
                    IPath p = jspProjects[j].getFullPath();
                    match = ce.getPath().equals(p);
                }
                if (!match) {
                    list.add(classpath[i]);
                }
            } else {
                list.add(classpath[i]);
            }
        }

        // save new entries
        javaProject.setRawClasspath(
            (IClasspathEntry[]) list.toArray(new IClasspathEntry[list.size()]),
            javaProject.getOutputLocation(),
            new SubProgressMonitor(m, 1));
    }

    /***
     * Extracts all output directory paths from a Java project.
     * @param project
     * @return IPath[]
     */
    public static IPath[] getOutputDirectoryPaths(IJavaProject project) {
        return JavaMetaUtils.getOutputDirectoryPaths(project);
    }

    /***
     * Extracts all source directory paths from a Java project.
     * @param project
     * @return IPath[]
     */
    public static IPath[] getSourceDirectoryPaths(IJavaProject project) {
        ArrayList foundPaths = new ArrayList();
        try {
            IClasspathEntry[] cpes = project.getRawClasspath();
            if (cpes.length > 0) {

                // Only source entries are collected, in classpath order.
                for (int i = 0; i < cpes.length; i++) {
                    // make sure we only iterate on source paths
                    if (cpes[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                        // skip entries without a path
                        IPath cpePath = cpes[i].getPath();
                        if (cpePath != null) {
                            foundPaths.add(cpePath);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is logged and the paths gathered so far are returned. A failing
            // getRawClasspath gives an empty array.
            J2EECore.getDefault().log("Error collecting output paths", ex);
        }
        return (IPath[]) foundPaths.toArray(new IPath[foundPaths.size()]);
    }

    /***
     * Extracts underlying IProjects from an array of IJ2EEProjects.
     * @param projects
     * @return IProject[]
     */
    public static IProject[] j2eeProjects2IProjects(IJ2EEProject[] projects) {
        // A null input gives an empty array. Elements of a non-null input must not be null.
        IProject[] project = projects != null ? new IProject[projects.length] : new IProject[0];
        for (int i = 0; i < project.length; i++) {
            project[i] = projects[i].getProject();
        }
        return project;
    }

    /***
     * Strips whitespaces from a string.
     * @param text
     * @return String
     */
    public static String makeJavaName(String text) {
        // Null maps to the empty string rather than null.
        if (text == null) {
            return "";
        }

        // Removes only spaces, tabs and line feeds. For example, "My App\n" becomes "MyApp".
        // Carriage returns and all other characters are kept.
        return replaceAll(replaceAll(replaceAll(text, " ", ""), "\t", ""), "\n", "");
    }

    public static String replaceFirst(String line, String string, String replacement) {
        // A literal match, not a regular expression, unlike String.replaceFirst.
        return StringUtils.replaceOnce(line, string, replacement);
    }

    public static String replaceAll(String line, String string, String replacement) {
        // A literal match on every occurrence, not a regular expression, unlike String.replaceAll.
        return StringUtils.replace(line, string, replacement);
    }

    /***
     * Returns a qualified property associated with a resoure.
     * @param res
     * @param qualifiedName
     * @return String
     */
    public static String getResourceProperty(IResource res, QualifiedName qualifiedName) {
        String key = null;

        try {
            // Null means the property is unset, or reading it failed and was logged.
            key = res.getPersistentProperty(qualifiedName);
        } catch (CoreException ce) {
            J2EECore.getDefault().log("Unable to retrieve persitent property: " + qualifiedName, ce);
        }

        return key;
    }

    /***
     * Sets a qualified property
     * @param resource
     * @param qualifiedName
     * @param value
     * @return always null
     */
    public static String setResourceProperty(IResource resource, QualifiedName qualifiedName, String value) {
        String prevValue = null;

        try {
            // In Eclipse a null value removes the property. The previous value is not read, so the
            // method always returns null.
            resource.setPersistentProperty(qualifiedName, value);
        } catch (CoreException ce) {
            J2EECore.getDefault().log("Unable to set persitent property: " + qualifiedName, ce);
        }

        return prevValue;
    }

    /***
     * Test to see if a deploy policy is set on a given project.
     * @param project
     * @param deployPolicy
     * @return
     */
    public static boolean isDeploySetting(IWebProject project, String deployPolicy) {
        // lookup the project setting
        String projectSetting = J2EEProjectUtil.getResourceProperty(project.getProject(),
            WebProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY);

        // verify a valid setting was retrieved
        if (projectSetting != null) {
            return deployPolicy.equals(projectSetting);
        }

        // if no project setting found, return global default
        return deployPolicy.equals(J2EECore.getDefault().getPreferenceStore().getString(
            WebProject.DEPLOY_DEPENDENT_PROJECTS_KEY));
    }

    /***
     * Test to see if jar projects should be archived from an EAR project.
     * @param earProject
     * @return
     */
    public static boolean isArchiveJarProjects(EARProject earProject) {
        // lookup the project setting
        String projectSetting = J2EEProjectUtil.getResourceProperty(earProject.getProject(),
            EARProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY);

        // verify that we have a project setting
        if (projectSetting != null) {
            // Only the exact, lower-case string "true" enables this. isBooleanProjectPropertySet
            // accepts any case instead.
            return "true".equals(projectSetting);
        }

        // if no project setting found, return global default
        return J2EECore
                .getDefault()
                .getPreferenceStore()
                .getBoolean(
                    "j2ee.deployment.ear.jar_dependent_projects");
    }

    
    /***
     * Test to see if jar projects should be merged into the contents of an
     * EJB project.
     * @param ejbProject
     * @return
     */
    public static boolean isMergeJarProjects(IEJBProject ejbProject) {
        // lookup the project setting
        String projectSetting = J2EEProjectUtil.getResourceProperty(ejbProject.getProject(),
            EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY);

        // verify that we have a project setting
        if (projectSetting != null) {
            // Only the exact, lower-case string "true" enables this, as in isArchiveJarProjects.
            return "true".equals(projectSetting);
        }

        // if no project setting found, return global default
        return J2EECore
                .getDefault()
                .getPreferenceStore()
                .getBoolean(
                    "j2ee.deployment.ejb.merge_dependent_projects");
    }

    /***
     * Test to see if binary from referenced JARs should be copied to 
     * web project modules.
     * @param webProject
     * @return
     */
    public static boolean isDeployJarsOnClasspath(IWebProject webProject) {
        return isBooleanProjectPropertySet(webProject.getProject(), WebProject.PROJECT_DEPLOY_WEB_JARS_KEY, WebProject.DEPLOY_WEB_JARS_KEY);
    }
    
    /***
     * Test to see if binary from somesome user defined library should be copied
     * to web project modules.
     * @param webProject
     * @return
     */
    public static boolean isDeployUserLibsOnClasspath(IWebProject webProject) {
        return isBooleanProjectPropertySet(webProject.getProject(), WebProject.PROJECT_DEPLOY_WEB_USER_LIBS_KEY, WebProject.DEPLOY_WEB_USER_LIBS_KEY);
    }
    
    /***
     * Test to see if binary from exported project JARs should be copied
     * to web project module.
     * @param webProject
     * @return
     */
    public static boolean isDeployExportedJars(IWebProject webProject) {
        return isBooleanProjectPropertySet(webProject.getProject(), WebProject.PROJECT_DEPLOY_WEB_EXPORTED_JARS_KEY, WebProject.DEPLOY_WEB_EXPORTED_JARS_KEY);
    }

    /***
     * Test to see if binary from exported req. user libs should be copied
     * to web project modules.
     * @param webProject
     * @return
     */
    public static boolean isDeployExportedUserLibs(IWebProject webProject) {
        return isBooleanProjectPropertySet(webProject.getProject(), WebProject.PROJECT_DEPLOY_WEB_EXPORTED_USER_LIBS_KEY, WebProject.DEPLOY_WEB_EXPORTED_USER_LIBS_KEY);
    }
    
    /***
     * Test to see if binary from referenced JARs should be copied to 
     * EAR project modules.
     * @param earProject
     * @return
     */
    public static boolean isDeployExportedJars(EARProject earProject) {
        return isBooleanProjectPropertySet(earProject.getProject(), EARProject.PROJECT_DEPLOY_EAR_EXPORTED_JARS_KEY, EARProject.DEPLOY_EAR_EXPORTED_JARS_KEY);
    }
    
    /***
     * Test to see if custom application.xml is set on a EAR project.
     * @param earProject
     * @return
     */
    public static boolean isCustomApplicationXML(EARProject earProject) {
        return isBooleanProjectPropertySet(earProject.getProject(), EARProject.PROJECT_CUSTOM_APPLICATION_XML_KEY, EARProject.CUSTOM_APPLICATION_XML_KEY);
    }

    /***
     * Test to see if binary from exported req. user libs should be copied
     * to EAR project modules.
     * @param earProject
     * @return
     */
    public static boolean isDeployExportedUserLibs(EARProject earProject) {
        return isBooleanProjectPropertySet(earProject.getProject(), EARProject.PROJECT_DEPLOY_EAR_EXPORTED_USER_LIBS_KEY, EARProject.DEPLOY_EAR_EXPORTED_USER_LIBS_KEY);
    }
    
    /***
     * Test qualified project property against global preference.
     * @param project
     * @param propertyName
     * @param globalSwitch
     * @return
     */
    public static boolean isBooleanProjectPropertySet(IProject project, QualifiedName propertyName, String globalSwitch) {
        // lookup the project setting
        String projectSetting = J2EEProjectUtil.getResourceProperty(project,
            propertyName);
        
        // verify that we have a project setting
        if (projectSetting != null) {
            // Boolean.valueOf ignores case: "TRUE" is true, and any other text is false.
            return Boolean.valueOf(projectSetting).booleanValue();
        }
        
        // if no project setting found, return global default
        return globalSwitch != null ? J2EECore.getDefault().getPreferenceStore().getBoolean(
            globalSwitch) : false;
        
    }
    
    
    /***
     * Retrieves an input stream for a TLD associates with a particular
     * taglib URI. 
     * @param project
     * @param URI
     * @return InputStream
     */
    public static InputStream getTaglibURIStream(IProject project, String URI) {
        InputStream is = null;
        // Null for a null project or an empty URI. A non-Java project also gives null.
        if (project == null || URI == null || URI.length() == 0) {
            return is;
        }
        IJavaProject javaProject = Util.getJavaProject(project);
        if (javaProject == null) {
            return is;
        }
        
        // lookup registry
        ITaglibInfo taglib = J2EECore.getDefault().getTaglibRegistryManager().getTaglibRegistry(project).getTaglib(URI);
        if (taglib != null) {
            try {
                is = taglib.getTLDStream();
            } catch (Exception e) {
                J2EECore.getDefault().log("Unable to open project stream for TLD: " + taglib.getURI(), e);
            }
            
            // The jar fallback runs whenever the registry gave no stream, including after the
            // exception above was logged.
            if (is == null) {
                // tld may reside in a library
                try {
                    IFile library = null;
                    File libraryFile = null;
                    
                    if (taglib.isInJar()) {
                        // instantiate library instance
                        library = J2EEProjectUtil.findJarOnClasspath(javaProject, taglib.getLocation());
                        libraryFile = (library != null) ? library.getLocation().toFile() : null;
    
                        // The jar handle may point at nothing, so the check is on the file system
                        // location.
                        if (libraryFile != null && libraryFile.exists()) {
                            ZipFile zipFile = new ZipFile(libraryFile);
    
                            try {
                                // The TLD location is used as the zip entry name. A missing entry
                                // leaves the result null.
                                ZipEntry tldEntry = zipFile.getEntry(taglib.getTLDLocation().toString());
        
                                if (tldEntry != null) {
                                    // buffer contents
                                    InputStream entryStream = zipFile.getInputStream(tldEntry);
                                    // The entry is copied into memory so the zip file can be
                                    // closed in the finally block while the returned stream stays
                                    // readable. 128 KB is only the starting capacity.
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream(128 * 1024);
                                    Util.transferStreams(entryStream, baos);
        
                                    // fetch it's input stream
                                    InputStream byteArrayStream = new ByteArrayInputStream(baos.toByteArray());
        
                                    // close
                                    entryStream.close();
        
                                    is = byteArrayStream;
                                }
                            } finally {
                                if (zipFile != null) {
                                    zipFile.close();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    J2EECore.getDefault().log("Unable to open library stream for TLD: " + taglib.getURI(), e);
                }
            }
        }
        // The caller owns the returned stream and must close it. It is null when no TLD was found.
        return is;
    }
    
    /***
     * Extracts all JAR names in the associated web lib folder of the
     * web project in context.
     * @param project
     * @return
     */
    public static Set getWebLibJarNames(IWebProject project) {
        if (project == null) {
            return new HashSet();
        }        
        // WEB-INF/lib below the web root. findMember gives null when it is missing, which
        // getFolderJarNames treats as empty.
        IPath path = project.getWebRootPath().append("WEB-INF/lib");
        return getFolderJarNames((IFolder) project.getProject().findMember(path));
    }
    
    /***
     * Extracts all JAR names from a particular folder.
     * @param folder
     * @return
     */
    public static Set getFolderJarNames(IFolder folder) {
        final Set libs = new HashSet();
        
        if (folder == null || !folder.exists()) {
            return libs;
        }
        
        IResourceVisitor visitor = new IResourceVisitor() {
            public boolean visit(IResource resource) throws CoreException {
                // The match is case-sensitive on ".jar", and only names are kept, not paths. The
                // visited folder itself is checked as well.
                if (resource.getName().endsWith(".jar")) {
                    libs.add(resource.getName());    
                }
                return true;
            }
        };
        
        try {
            // Depth one, with no phantoms: the folder and its direct members only.
            folder.accept(visitor, 1, false);
        } catch (CoreException ce) {
            J2EECore.getDefault().log("Unable to visit jars in " + folder, ce);
        }
        
        return libs;
    }
    
    /***
     * Builds a path-separator-delimited string containing all the classpath
     * entries from a given project, as a file system path.
     * @param project
     * @return
     * @throws PrivavikCoreException
     */
    public static String getClasspathString(IJavaProject project) throws PrivavikCoreException {
        return getClasspathString(project, false);
    }
    
    /***
     * Builds a path-separator-delimited string containing all the classpath
     * entries from a given project, as a file system path.
     * @param project
     * @param inherited
     * @return
     * @throws PrivavikCoreException
     */
    public static String getClasspathString(IJavaProject project, boolean inherited) throws PrivavikCoreException {
        IWorkspaceRoot root = null;
        StringBuffer classpath = null;
        try {
            root = ResourcesPlugin.getWorkspace().getRoot();
            // The resolved classpath has containers and variables expanded. Unresolvable entries
            // are skipped instead of failing.
            IClasspathEntry[] cpes = project.getResolvedClasspath(true);
            classpath = new StringBuffer(256);

            for (int i = 0, max = cpes.length; i < max; ++i) {

                if (cpes[i].getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
                    // When inherited is true, only exported libraries count. This is how a
                    // required project's contribution is limited.
                    if (!inherited || cpes[i].isExported()) {
                        if (classpath.length() > 0) {
                            classpath.append(File.pathSeparatorChar);
                        }
                        // add path representing the library entry
                        IPath cpesLocation = root.getFile(cpes[i].getPath().makeAbsolute()).getLocation();
                        if (cpesLocation != null) {
                            classpath.append(cpesLocation.toOSString());
                        } else {
                            classpath.append(cpes[i].getPath().makeAbsolute().toOSString());
                        }
                    }
                } else if (cpes[i].getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
                    // classpath containers are skipped
                } else if (cpes[i].getEntryKind() == IClasspathEntry.CPE_PROJECT) {
                    // append paths for all dependent projects
                    IProject reqProject = Util.getProject(cpes[i].getPath());
                    IJavaProject reqJavaProject = Util.getJavaProject(reqProject);

                    // skip invalid paths
                    if (reqJavaProject == null)
                        continue;

                    // append the exported entries of the required project
                    String reqClasspath = getClasspathString(reqJavaProject, true);
                    if (reqClasspath.length() > 0) {
                        if (classpath.length() > 0) {
                            classpath.append(File.pathSeparatorChar);
                        }
                        classpath.append(reqClasspath);
                    }
                }
            }
        } catch (JavaModelException ce) {
            throw new PrivavikCoreException(ce);
        }

        return classpath != null ? classpath.toString() : "";
    }
    
    /***
     * Find IFile instance for jar with a given name on a
     * project's classpath.
     * @param project
     * @param jarPackageLocation
     * @return jar file or null if not found
     */
    public static IFile findJarOnClasspath(IJavaProject project, IPath jarPackageLocation) {
        // A null or zero-segment path gives null without looking at the classpath.
        if (jarPackageLocation == null || jarPackageLocation.segmentCount() == 0) {
            return null;
        }
        
        try {
            IClasspathEntry[] entries = null;
            IPath entryPath = null;
            IFile jar = null;
            
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            entries = project.getResolvedClasspath(true);
            
            for (IClasspathEntry entry : entries) {
                if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
                    // The match is on the last segment only: "x/a.jar" matches "/p/lib/a.jar". The
                    // search is depth-first in classpath order and the first hit wins.
                    if (entry.getPath().lastSegment().equals(jarPackageLocation.lastSegment())) {
                        entryPath = entry.getPath().makeAbsolute();

                        // find embedded jar
                        jar = root.getFile(entryPath);

                        // jar file not found in the workspace.
                        // check if external jar is inside the workspace
                        if (!jar.exists()) {
                            // A library given by absolute file system path under the workspace
                            // location is mapped back to a workspace file. For example, with the
                            // workspace at /ws, /ws/proj/lib/a.jar becomes /proj/lib/a.jar.
                            IPath wsPath = ResourcesPlugin.getWorkspace().getRoot().getLocation();

                            // test to see if external jar is inside the workspace
                            if (wsPath.isPrefixOf(entryPath)) {
                                // attempt to find jar file as a resource in the workspace
                                jar = root.getFile(entryPath.makeUNC(true).removeFirstSegments(
                                    entryPath.matchingFirstSegments(wsPath)));

                                // A matching name under the workspace location without a workspace
                                // file ends the whole search with null. Later entries are not
                                // tried.
                                if (jar.exists() == false) {
                                    // jar file not found 
                                    return null;
                                }
                            }
                        }

                        // A jar outside the workspace is returned as a handle that does not exist.
                        // Callers must check it, as getTaglibURIStream does through its location.
                        return jar;
                    }
                } else if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
                    // need to look dependent projects
                    IProject reqProject = Util.getProject(entry.getPath());
                    IJavaProject reqJavaProject = Util.getJavaProject(reqProject);

                    if (reqJavaProject == null) {
                        continue;
                    }

                    // lookup library in current project entries
                    IFile reqJar = findJarOnClasspath(reqJavaProject, jarPackageLocation);

                    // if we found it, return it
                    if (reqJar != null) {
                        return reqJar;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and ends the search with null.
            J2EECore.getDefault().log("Unable to determin location of " + jarPackageLocation + " on classpath", ex);
        }
        
        return null;
    }
    
    /***
     * Collects the output directories of all open Java projects required
     * by a project.
     * @param project
     * @return
     */
    public static IPath[] getDependentProjectOutputPaths(IJavaProject project) {
        List list = new ArrayList();
        // lookup classpath entries
        try {
            IClasspathEntry[] entries = project.getResolvedClasspath(true);
            for (int i = 0; i < entries.length; i++) {
                IClasspathEntry entry = entries[i];
                // Only direct project entries are read. Output folders of projects further down
                // the chain are not collected.
                if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
                    // lookup embedded project
                    IProject reqProject = Util.getProject(entry.getPath());

                    // Closed projects, missing projects and non-Java projects are skipped.
                    if (reqProject == null || !reqProject.isOpen()) {
                        continue;
                    }

                    // skip projects that aren't java
                    IJavaProject reqJavaProject = Util.getJavaProject(reqProject);
                    if (reqJavaProject == null) {
                        continue;
                    }
                    
                    // retrieve build output location
                    IPath[] reqProjectOutputDiretories = getOutputDirectoryPaths(reqJavaProject);
                    if (reqProjectOutputDiretories != null){
                        for (int j = 0; j < reqProjectOutputDiretories.length; j++) {
                            list.add(reqProjectOutputDiretories[j]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // nothing to do
        }

        // Errors are swallowed, so the array can be partial. Paths follow classpath order.
        return (IPath[]) list.toArray(new IPath[list.size()]);
    }
    
    /***
     * Maps an HTTP URL to a workspace path below the web root of the web
     * project whose context root matches the first URL path segment.
     * @param httpURL URL to check 
     * @return the first existing matching workspace path, otherwise the last
     * candidate path, or null if the URL does not map to any web project
     */
    public static IPath HttpURLToWorkspacePath(String httpURL) {
        URL url=null;
        
        try{
        	url = new URL(httpURL);
        } catch (MalformedURLException e) {
        	return null;
        }
        
        String protocol = url.getProtocol();
        if(Util.isNullOrEmpty(protocol)){
        	return null;
        }
        // startsWith lets https through as well as http.
        if(!protocol.toLowerCase().startsWith("http")){
        	return null;
        }
        
        String urlPathString = url.getPath();        
        Path urlPath = new Path(urlPathString);
        
        // The URL must name a file. "/shop/" or "/shop/cart" give null.
        if(Util.isNullOrEmpty(urlPath.getFileExtension())){
        	return null;
        }
        // A context segment and at least one more segment are needed, so "/index.jsp" alone gives
        // null.
        if(urlPath.segmentCount()<2){
        	return null;
        }
        String contextName="/"+urlPath.segment(0);
        String requestPath = urlPath.removeFirstSegments(1).toPortableString();
        
        IPath resulPath=null;
        IWebProject[] wps = J2EECore.getDefault().getWebProjects();
        for(int i = 0; i < wps.length; i++) {
            IWebProject wp = wps[i];
            // Context roots are compared exactly, with the leading slash and in the same case.
            if (contextName.equals(wp.getContextRoot())) {
                resulPath = wp.getFullWebRootPath().append(requestPath);
                IWorkspaceRoot root = Util.getWorkspaceRoot();
				if(root.exists(resulPath)){
                	return resulPath;
                }
                
            }
        }

        // When no match exists, the last candidate is returned anyway. The result is null only
        // when no web project has this context root.
        return resulPath;
    }
    
    /***
     * Converts a J2EE project type to the matching server project type flag.
     * Unknown project types map to the same flag as web projects.
     * @param j2eeProjectType J2EE project type
     * @return server project type flag
     */
    public static int convertToServerProjectTypeFlag(int j2eeProjectType) {
        // Web and web module projects share flag 1. EJB maps to 2 and EAR to 4. Each is a distinct
        // single bit.
        switch (j2eeProjectType) {
          case 2:
            return 1;
          case 3:
            return 2;
          case 1:
            return 4;
          case 5:
            return 1;
        }
        return 1;
    }

    /**
     * Only static members. Instances are never created.
     */
    private J2EEProjectUtil() {
        // not constructible
    }
     
}
