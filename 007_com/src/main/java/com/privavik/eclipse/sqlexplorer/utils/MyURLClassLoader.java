package com.privavik.eclipse.sqlexplorer.utils;

import com.privavik.eclipse.sqlexplorer.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class loader over a set of JAR files that can list the classes of those JARs which are
 * assignable to a given class (used to find the Hibernate dialects of a project's libraries).
 */
public class MyURLClassLoader extends URLClassLoader {

	public MyURLClassLoader(URL[] urls) {
		super(urls, MyURLClassLoader.class.getClassLoader());
	}

	/**
	 * Loads every class of the loader's JAR files and returns the concrete ones that are
	 * assignable to superClass (superClass itself excluded). Classes that fail to load or link
	 * are skipped. A cancelled monitor ends the search with what was found so far.
	 */
	public Class[] getAssignableClasses(Class superClass, IProgressMonitor monitor) throws IOException {
		List result = new ArrayList();
		URL[] urls = getURLs();
		if (monitor != null) {
			monitor.setTaskName(Messages.MyURLClassLoader_task_name_searching_for_dialect_classes);
		}
		for (int i = 0; i < urls.length; i++) {
			if (!"file".equals(urls[i].getProtocol())) { //$NON-NLS-1$
				continue;
			}
			File file = toFile(urls[i]);
			if (!file.isFile()) {
				continue;
			}
			JarFile jar = new JarFile(file);
			try {
				for (Enumeration entries = jar.entries(); entries.hasMoreElements();) {
					if (monitor != null && monitor.isCanceled()) {
						return (Class[]) result.toArray(new Class[result.size()]);
					}
					String name = ((JarEntry) entries.nextElement()).getName();
					if (!name.endsWith(".class") || name.indexOf('$') >= 0) { //$NON-NLS-1$
						continue;
					}
					String className = name.substring(0, name.length() - 6).replace('/', '.');
					try {
						Class cls = loadClass(className);
						if (cls != superClass && superClass.isAssignableFrom(cls)
								&& !cls.isInterface()
								&& !java.lang.reflect.Modifier.isAbstract(cls.getModifiers())) {
							result.add(cls);
						}
					} catch (ClassNotFoundException e) {
						// not loadable from these JARs: skipped
					} catch (LinkageError e) {
						// needs a class the JARs lack: skipped
					}
				}
			} finally {
				jar.close();
			}
		}
		return (Class[]) result.toArray(new Class[result.size()]);
	}

	private static File toFile(URL url) {
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			return new File(url.getPath());
		} catch (IllegalArgumentException e) {
			return new File(url.getPath());
		}
	}
}
