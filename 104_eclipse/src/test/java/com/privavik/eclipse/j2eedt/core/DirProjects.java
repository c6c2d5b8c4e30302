package com.privavik.eclipse.j2eedt.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Projects for the tests without a running workspace: an open project over a folder on disk, with
 * the natures given, whose files and folders read and write that folder.
 */
public final class DirProjects {
	private DirProjects() {
	}

	public static IProject project(final String name, final File dir, final String... natures) {
		final List<String> natureList = Arrays.asList(natures);
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "getName":
						return name;
					case "isAccessible":
					case "exists":
					case "isOpen":
						return true;
					case "hasNature":
						return natureList.contains(args[0]);
					case "getFile":
						return resource(IFile.class, (IProject) proxy, dir, path(args[0]));
					case "getFolder":
						return resource(IFolder.class, (IProject) proxy, dir, path(args[0]));
					case "getFullPath":
						return new Path("/" + name);
					case "getProject":
						return proxy;
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return "P/" + name;
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	private static IPath path(Object arg) {
		return arg instanceof IPath ? (IPath) arg : new Path((String) arg);
	}

	static <T extends IResource> T resource(Class<T> type, IProject project, File dir, IPath rel) {
		final File file = new File(dir, rel.toString());
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
			switch (m.getName()) {
			case "exists":
				return file.exists();
			case "isReadOnly":
				return false;
			case "getName":
				return file.getName();
			case "getProject":
				return project;
			case "getProjectRelativePath":
				return rel;
			case "getFullPath":
				return new Path("/" + project.getName()).append(rel);
			case "getParent":
				return rel.segmentCount() <= 1 ? project : resource(IFolder.class, project, dir, rel.removeLastSegments(1));
			case "getContents":
				return Files.newInputStream(file.toPath());
			case "setContents":
			case "create":
				if (type == IFolder.class) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					Files.copy((InputStream) args[0], file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				return null;
			case "equals":
				return args[0] instanceof IResource && ((IResource) args[0]).getFullPath().equals(((IResource) proxy).getFullPath());
			case "hashCode":
				return file.hashCode();
			case "toString":
				return rel.toString();
			default:
				throw new UnsupportedOperationException(m.getName());
			}
		}));
	}

	static void write(File dir, String rel, String text) throws IOException {
		File f = new File(dir, rel);
		f.getParentFile().mkdirs();
		Files.copy(new ByteArrayInputStream(text.getBytes("UTF-8")), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** A flexible project folder: its facets, and a component mapping WebContent to the module root. */
	public static File module(File dir, String name, String facet, String version) throws IOException {
		write(dir, ".settings/org.eclipse.wst.common.project.facet.core.xml",
				"<faceted-project><installed facet=\"java\" version=\"1.8\"/><installed facet=\"" + facet
						+ "\" version=\"" + version + "\"/></faceted-project>");
		write(dir, ".settings/org.eclipse.wst.common.component",
				"<project-modules id=\"moduleCoreId\" project-version=\"1.5.0\"><wb-module deploy-name=\"" + name + "\">"
						+ "<wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
						+ "<property name=\"context-root\" value=\"" + name + "\"/></wb-module></project-modules>");
		return dir;
	}
}
