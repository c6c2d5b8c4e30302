package com.privavik.eclipse.j2eedt.taglib;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Finds a web project's tag libraries: each .tld file of the project, and each META-INF .tld
 * entry of the project's jars, under the URI its uri element names. A project is scanned when its
 * registry is asked for, each time, so a TLD added since is found.
 */
public class TaglibRegistryManager implements ITaglibRegistryManager {

	private static final Pattern URI = Pattern.compile("<uri>\\s*([^<\\s]+)\\s*</uri>");

	public ITaglibRegistry getTaglibRegistry(IProject project) {
		final Map taglibs = scan(project);
		return new ITaglibRegistry() {
			public ITaglibInfo getTaglib(String uri) {
				return (ITaglibInfo) taglibs.get(uri);
			}
		};
	}

	public void dispose() {
	}

	/** @return the uri element's text of a TLD, or null */
	static String readURI(InputStream in) throws java.io.IOException {
		Matcher m = URI.matcher(new String(in.readAllBytes(), "UTF-8"));
		return m.find() ? m.group(1) : null;
	}

	static Map scan(IProject project) {
		final Map taglibs = new HashMap();
		if (project == null || !project.isAccessible())
			return taglibs;
		try {
			project.accept(new IResourceProxyVisitor() {
				public boolean visit(IResourceProxy proxy) throws CoreException {
					if (proxy.getType() != IResource.FILE)
						return true;
					String name = proxy.getName().toLowerCase();
					IFile file = (IFile) proxy.requestResource();
					if (name.endsWith(".tld"))
						addTLDFile(taglibs, file);
					else if (name.endsWith(".jar"))
						addJarTLDs(taglibs, file);
					return false;
				}
			}, IResource.NONE);
		} catch (CoreException e) {
			// the project closed while it was scanned: what was found stands
		}
		return taglibs;
	}

	static void addTLDFile(Map taglibs, final IFile file) {
		try (InputStream in = file.getContents(true)) {
			String uri = readURI(in);
			if (uri != null && !taglibs.containsKey(uri))
				taglibs.put(uri, new Info(uri, file.getFullPath(), file.getFullPath(), false) {
					public InputStream getTLDStream() throws Exception {
						return file.getContents(true);
					}
				});
		} catch (Exception e) {
			// an unreadable TLD names no tag library
		}
	}

	static void addJarTLDs(Map taglibs, IFile jar) {
		if (jar.getLocation() == null)
			return;
		try (ZipFile zip = new ZipFile(jar.getLocation().toFile())) {
			for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				if (!name.startsWith("META-INF/") || !name.toLowerCase().endsWith(".tld"))
					continue;
				try (InputStream in = zip.getInputStream(entry)) {
					String uri = readURI(in);
					if (uri != null && !taglibs.containsKey(uri))
						taglibs.put(uri, new Info(uri, jar.getFullPath(), new Path(name), true));
				}
			}
		} catch (Exception e) {
			// not a readable jar
		}
	}

	static class Info implements ITaglibInfo {
		private final String uri;
		private final IPath location;
		private final IPath tldLocation;
		private final boolean inJar;

		Info(String uri, IPath location, IPath tldLocation, boolean inJar) {
			this.uri = uri;
			this.location = location;
			this.tldLocation = tldLocation;
			this.inJar = inJar;
		}

		public String getURI() { return uri; }
		public boolean isInJar() { return inJar; }
		public IPath getLocation() { return location; }
		public IPath getTLDLocation() { return tldLocation; }

		/** A TLD in a jar is read from the jar by the caller. */
		public InputStream getTLDStream() throws Exception {
			return null;
		}
	}
}
