package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.ast.deploy.core.packaging.IPackagingFilter;
import com.privavik.eclipse.ast.deploy.core.packaging.PackageUtils;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * File work of the deployments: where a project's resource goes in a deployment, and copying and
 * deleting through a deployment's packaging filter.
 */
public class DeploymentUtil {

	/** The resource's place in a deployment of the whole project: its project-relative path below the deployment path. */
	public static IPath basicProjectResourcePath2DeployPath(IJ2EEProject project, IResource resource, IPath deployPath) {
		return basicProjectResourcePath2DeployPath(project, resource.getProjectRelativePath(), deployPath);
	}

	public static IPath basicProjectResourcePath2DeployPath(IJ2EEProject project, IPath projectRelativePath,
			IPath deployPath) {
		if (deployPath == null || projectRelativePath == null)
			return null;
		return deployPath.append(projectRelativePath);
	}

	/**
	 * The resource's place in a web deployment: its path below the web root, below the deployment
	 * path. Null for a resource outside the web root (classes are deployed from their output folder).
	 */
	public static IPath webProjectResourcePath2DeployPath(IWebProject project, IResource resource, IPath deployPath) {
		IPath webRoot = project.getFullWebRootPath();
		IPath path = resource.getFullPath();
		if (deployPath == null || webRoot == null || !webRoot.isPrefixOf(path))
			return null;
		return deployPath.append(path.removeFirstSegments(webRoot.segmentCount()));
	}

	/** The same for a project-relative path. */
	public static IPath webProjectResourcePath2DeployPath(IWebProject project, IPath projectRelativePath,
			IPath deployPath) {
		IPath webRoot = project.getWebRootPath();
		if (deployPath == null || webRoot == null || projectRelativePath == null
				|| !webRoot.makeRelative().isPrefixOf(projectRelativePath.makeRelative()))
			return null;
		return deployPath.append(projectRelativePath.makeRelative().removeFirstSegments(webRoot.segmentCount()));
	}

	/** Copies the file into the directory (made when missing), unless the filter leaves it out. */
	public static void copyFileToDirectory(String file, String directory, IPackagingFilter filter) throws IOException {
		File source = new File(file);
		if (filter == null || filter.accept(source))
			FileUtils.copyFileToDirectory(source, new File(directory));
	}

	/** Copies the file to the target file, unless the filter leaves it out. */
	public static void copyFile(File source, File target, IPackagingFilter filter) throws IOException {
		if (filter == null || filter.accept(source))
			FileUtils.copyFile(source, target);
	}

	/** Deletes the deployed file unless the filter leaves it out. @return whether it was deleted */
	public static boolean deleteFile(File file, IPackagingFilter filter) {
		if (filter != null && !filter.accept(file))
			return false;
		return file.delete();
	}

	public static void deleteDirectory(String directory) throws IOException {
		deleteDirectory(new File(directory));
	}

	public static void deleteDirectory(File directory) throws IOException {
		FileUtils.deleteDirectory(directory);
	}

	/**
	 * Copies the container's files, folder by folder, into the directory. The project's own
	 * metadata (.project, .classpath, .settings, .mymetadata, .myeclipse) is not deployed.
	 */
	public static void copyContainer(IContainer container, String directory, IPackagingFilter filter,
			IProgressMonitor monitor) throws IOException {
		PackageUtils.copyContainer(container, new File(directory), filter, null, monitor);
	}

	/**
	 * The folder (or project) that the Java builder writes the classes of a source folder to; null
	 * when the container is no source folder of its Java project.
	 */
	public static IContainer getOutputFolder(IContainer srcFolder) throws CoreException {
		IJavaProject javaProject = JavaCore.create(srcFolder.getProject());
		if (javaProject == null || !javaProject.exists())
			return null;
		for (IClasspathEntry entry : javaProject.getRawClasspath()) {
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getPath().equals(srcFolder.getFullPath())) {
				IPath output = entry.getOutputLocation() != null ? entry.getOutputLocation()
						: javaProject.getOutputLocation();
				return PackageUtils.containerAt(output);
			}
		}
		return null;
	}

	/** The project type in the server's terms (IAppServer2's deployment hooks). */
	public static int j2eeProjectTypeToDeploymentType(IJ2EEProject project) {
		return J2EEProjectUtil.convertToServerProjectTypeFlag(project.getProjectType());
	}

	/** The jars that the web project's required projects export, into the directory (WEB-INF/lib). */
	public static void deployExportedJars(IWebProject webProject, IPath libDirectory, IPackagingFilter filter,
			IProgressMonitor monitor) throws IOException {
		for (IJavaProject required : PackageUtils.requiredProjects(webProject)) {
			for (IClasspathEntry entry : PackageUtils.rawClasspath(required)) {
				if (entry.isExported() && (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY
						|| entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE))
					PackageUtils.copyLibrary(JavaCore.getResolvedClasspathEntry(entry), libDirectory, filter);
			}
		}
	}
}
