package com.privavik.eclipse.ast.deploy.core.packaging;

import com.privavik.eclipse.ast.deploy.core.DeploymentUtil;
import com.privavik.eclipse.ast.deploy.core.IPackagingContributor;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Packaging of web projects: the WAR of a web project and the pieces that go into WEB-INF of a
 * web deployment (compiled classes, dependent projects, classpath libraries), each through the
 * deployment's packaging filter.
 */
public class PackageUtils {

	/** The files and folders of a project that are its metadata, never deployed. */
	static final Set<String> PROJECT_METADATA = new java.util.HashSet<String>(java.util.Arrays.asList(".project", //$NON-NLS-1$
			".classpath", ".settings", ".mymetadata", ".myeclipse")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Writes the web project as a WAR at the target path: the web root's deployable resources, the
	 * compiled classes in WEB-INF/classes and, with includeLibraries, the dependent projects and
	 * libraries that the project's deploy settings name, in WEB-INF/lib (or WEB-INF/classes for
	 * exploded dependent projects).
	 */
	public static void exportWebProject(IPackagingContributor contributor, IWebProject webProject, IPath targetPath,
			String serverId, boolean includeLibraries, IPackagingFilter filter, IProgressMonitor monitor)
			throws IOException, CoreException {
		monitor = monitor != null ? monitor : new NullProgressMonitor();
		IContainer webRoot = webRootContainer(webProject);
		if (contributor != null)
			contributor.beforePackagingStart(webProject instanceof IJ2EEProject ? (IJ2EEProject) webProject : null,
					webRoot instanceof IFolder ? (IFolder) webRoot : null);
		File staging = Files.createTempDirectory("war").toFile(); //$NON-NLS-1$
		try {
			IPath stagingPath = new org.eclipse.core.runtime.Path(staging.getPath());
			copyContainer(webRoot, staging, filter, contributor, monitor);
			monitor.worked(1);
			deployWebDeploymentClasses(webProject, stagingPath, filter, monitor);
			monitor.worked(1);
			if (includeLibraries) {
				IPath lib = stagingPath.append("WEB-INF").append("lib"); //$NON-NLS-1$ //$NON-NLS-2$
				if (webProject.isJarAllJarProjects())
					jarDependentProjects(webProject, lib, filter, monitor);
				else if (webProject.isExplodeJarProjects())
					explodeDependentProjects(webProject, stagingPath.append("WEB-INF").append("classes"), filter, monitor); //$NON-NLS-1$ //$NON-NLS-2$
				if (webProject.isDeployJarsOnClasspath())
					deployJarsOnClasspath(webProject, lib, filter, serverId, monitor);
				if (webProject.isDeployUserLibsOnClasspath())
					deployUserLibsOnClasspath(webProject, lib, serverId, filter, monitor);
				if (webProject.isDeployExportedJars())
					DeploymentUtil.deployExportedJars(webProject, lib, filter, monitor);
				if (webProject.isDeployExportedUserLibs())
					deployExportedUserLibs(webProject, lib, filter, monitor);
			}
			monitor.worked(1);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			zipDirectory(staging, targetPath.toFile());
		} finally {
			FileUtils.deleteQuietly(staging);
		}
	}

	/**
	 * Copies the compiled classes of the web project's source folders into WEB-INF/classes below
	 * the deployment path. Output folders inside the web root are left alone: their files are
	 * deployed as web resources already.
	 */
	public static void deployWebDeploymentClasses(IWebProject webProject, IPath deploymentPath,
			IPackagingFilter filter, IProgressMonitor monitor) throws CoreException, IOException {
		Set<IContainer> outputs = new LinkedHashSet<IContainer>();
		for (IContainer sourceFolder : webProject.getSourceFolders()) {
			IContainer output = DeploymentUtil.getOutputFolder(sourceFolder);
			if (output != null && !webProject.getFullWebRootPath().isPrefixOf(output.getFullPath()))
				outputs.add(output);
		}
		File classes = deploymentPath.append("WEB-INF").append("classes").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		for (IContainer output : outputs)
			copyContainer(output, classes, filter, null, monitor);
	}

	/** Each dependent (jar) project's compiled classes as <project>.jar in the directory. */
	public static void jarDependentProjects(IWebProject webProject, IPath libDirectory, IPackagingFilter filter,
			IProgressMonitor monitor) throws IOException {
		for (IProject project : dependentProjects(webProject)) {
			IContainer output = getOutputContainer(project);
			if (output != null)
				jarContainer(output, libDirectory.append(project.getName() + ".jar").toFile(), filter); //$NON-NLS-1$
		}
	}

	/** Each dependent (jar) project's compiled classes copied into the directory. */
	public static void explodeDependentProjects(IWebProject webProject, IPath classesDirectory,
			IPackagingFilter filter, IProgressMonitor monitor) throws IOException {
		for (IProject project : dependentProjects(webProject)) {
			IContainer output = getOutputContainer(project);
			if (output != null)
				copyContainer(output, classesDirectory.toFile(), filter, null, monitor);
		}
	}

	/**
	 * The jars on the web project's own classpath into the directory, except those that already
	 * lie in the web root (WEB-INF/lib) and so are deployed with it.
	 */
	public static void deployJarsOnClasspath(IWebProject webProject, IPath libDirectory, IPackagingFilter filter,
			String serverId, IProgressMonitor monitor) throws IOException {
		for (IClasspathEntry entry : rawClasspath(JavaCore.create(webProject.getProject()))) {
			if (entry.getEntryKind() != IClasspathEntry.CPE_LIBRARY && entry.getEntryKind() != IClasspathEntry.CPE_VARIABLE)
				continue;
			IClasspathEntry resolved = JavaCore.getResolvedClasspathEntry(entry);
			if (resolved != null && !webProject.getFullWebRootPath().isPrefixOf(resolved.getPath()))
				copyLibrary(resolved, libDirectory, filter);
		}
	}

	/** The jars of the user libraries on the web project's classpath into the directory. */
	public static void deployUserLibsOnClasspath(IWebProject webProject, IPath libDirectory, String serverId,
			IPackagingFilter filter, IProgressMonitor monitor) throws IOException {
		IJavaProject javaProject = JavaCore.create(webProject.getProject());
		for (IClasspathEntry entry : rawClasspath(javaProject)) {
			if (isUserLibrary(entry))
				copyContainerLibraries(entry, javaProject, libDirectory, filter);
		}
	}

	/** The jars of the user libraries that the web project's required projects export, into the directory. */
	public static void deployExportedUserLibs(IWebProject webProject, IPath libDirectory, IPackagingFilter filter,
			IProgressMonitor monitor) throws IOException {
		for (IJavaProject required : requiredProjects(webProject)) {
			for (IClasspathEntry entry : rawClasspath(required)) {
				if (entry.isExported() && isUserLibrary(entry))
					copyContainerLibraries(entry, required, libDirectory, filter);
			}
		}
	}

	/** The directory's files as a zip archive (a jar, WAR or EAR) at the target, made anew. */
	public static void zipDirectory(File directory, File target) throws IOException {
		if (target.getParentFile() != null)
			FileUtils.forceMkdir(target.getParentFile());
		try (OutputStream out = new FileOutputStream(target); ZipOutputStream zip = new ZipOutputStream(out)) {
			zipFiles(directory, "", zip); //$NON-NLS-1$
		}
	}

	private static void zipFiles(File directory, String prefix, ZipOutputStream zip) throws IOException {
		File[] files = directory.listFiles();
		if (files == null)
			return;
		java.util.Arrays.sort(files);
		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				zip.putNextEntry(new ZipEntry(name + "/")); //$NON-NLS-1$
				zip.closeEntry();
				zipFiles(file, name + "/", zip); //$NON-NLS-1$
			} else {
				zip.putNextEntry(new ZipEntry(name));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}

	/** The container's deployable files as a jar at the target. */
	public static void jarContainer(IContainer container, File target, IPackagingFilter filter) throws IOException {
		File staging = Files.createTempDirectory("jar").toFile(); //$NON-NLS-1$
		try {
			if (container != null)
				copyContainer(container, staging, filter, null, new NullProgressMonitor());
			zipDirectory(staging, target);
		} finally {
			FileUtils.deleteQuietly(staging);
		}
	}

	/**
	 * Copies the container's files into the directory, through the filter and, when given, the
	 * contributor's isDeployableArtifact. The project's own metadata (PROJECT_METADATA) is left out.
	 */
	public static void copyContainer(IContainer container, File directory, IPackagingFilter filter,
			IPackagingContributor contributor, IProgressMonitor monitor) throws IOException {
		FileUtils.forceMkdir(directory);
		IResource[] members;
		try {
			members = container.members();
		} catch (CoreException e) {
			throw new IOException(e.getMessage(), e);
		}
		for (IResource member : members) {
			if (PROJECT_METADATA.contains(member.getName())
					|| (contributor != null && !contributor.isDeployableArtifact(member)))
				continue;
			File target = new File(directory, member.getName());
			if (member instanceof IContainer) {
				copyContainer((IContainer) member, target, filter, contributor, monitor);
			} else if (member instanceof IFile && member.getLocation() != null) {
				DeploymentUtil.copyFile(member.getLocation().toFile(), target, filter);
			}
			if (monitor != null && monitor.isCanceled())
				return;
		}
	}

	/** The project's Java output folder (or the project itself when it builds into its root), null for no Java project. */
	public static IContainer getOutputContainer(IProject project) {
		IJavaProject javaProject = JavaCore.create(project);
		try {
			return javaProject != null && javaProject.exists() ? containerAt(javaProject.getOutputLocation()) : null;
		} catch (JavaModelException e) {
			return null;
		}
	}

	/** The workspace container at the full path: a project for one segment, else a folder. */
	public static IContainer containerAt(IPath fullPath) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		return fullPath.segmentCount() == 1 ? root.getProject(fullPath.segment(0)) : root.getFolder(fullPath);
	}

	public static IContainer webRootContainer(IWebProject webProject) {
		IPath webRootPath = webProject.getWebRootPath();
		return webRootPath == null || webRootPath.segmentCount() == 0 ? webProject.getProject()
				: webProject.getProject().getFolder(webRootPath);
	}

	/** The open projects named by the web project's jar-project setting (getJarProjectNames). */
	static List<IProject> dependentProjects(IWebProject webProject) {
		List<IProject> projects = new ArrayList<IProject>();
		for (String name : webProject.getJarProjectNames()) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			if (project.isAccessible())
				projects.add(project);
		}
		return projects;
	}

	/** The Java projects that the web project's classpath requires. */
	public static List<IJavaProject> requiredProjects(IWebProject webProject) {
		List<IJavaProject> projects = new ArrayList<IJavaProject>();
		for (IClasspathEntry entry : rawClasspath(JavaCore.create(webProject.getProject()))) {
			if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(entry.getPath().segment(0));
				if (project.isAccessible())
					projects.add(JavaCore.create(project));
			}
		}
		return projects;
	}

	public static IClasspathEntry[] rawClasspath(IJavaProject javaProject) {
		try {
			return javaProject != null && javaProject.exists() ? javaProject.getRawClasspath() : new IClasspathEntry[0];
		} catch (JavaModelException e) {
			return new IClasspathEntry[0];
		}
	}

	private static boolean isUserLibrary(IClasspathEntry entry) {
		return entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER
				&& JavaCore.USER_LIBRARY_CONTAINER_ID.equals(entry.getPath().segment(0));
	}

	private static void copyContainerLibraries(IClasspathEntry entry, IJavaProject javaProject, IPath libDirectory,
			IPackagingFilter filter) throws IOException {
		IClasspathContainer container;
		try {
			container = JavaCore.getClasspathContainer(entry.getPath(), javaProject);
		} catch (JavaModelException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (container == null)
			return;
		for (IClasspathEntry library : container.getClasspathEntries())
			copyLibrary(library, libDirectory, filter);
	}

	/** Copies a library entry's jar (a workspace file or a file of the file system) into the directory. */
	public static void copyLibrary(IClasspathEntry library, IPath libDirectory, IPackagingFilter filter)
			throws IOException {
		if (library == null || library.getEntryKind() != IClasspathEntry.CPE_LIBRARY)
			return;
		IPath path = library.getPath();
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		File jar = resource != null && resource.getLocation() != null ? resource.getLocation().toFile() : path.toFile();
		if (jar.isFile())
			DeploymentUtil.copyFileToDirectory(jar.getPath(), libDirectory.toOSString(), filter);
	}
}
