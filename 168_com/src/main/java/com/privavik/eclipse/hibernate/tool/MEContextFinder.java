/*
 * Loads classes for code generation in three steps: standard parent delegation, then the class
 * loaders of classes found on the current call stack plus an optional project loader, and finally
 * defining the class from the bytes of a type found in the Java project or its dependent projects.
 * Resource lookups follow the same stack search, then scan the project's classpath folders and
 * jars, caching hits and misses by name. The constructor used decides the fallbacks: only the
 * IJavaProject one fills the jar list and dependent projects, and only the two-loader one sets the
 * project class loader.
 */
package com.privavik.eclipse.hibernate.tool;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.BundleReference;

public class MEContextFinder extends ClassLoader implements PrivilegedAction {
    /**
     * Added as the last loader consulted by basicFindClassLoaders; null unless the two-loader
     * constructor was used.
     */
    private ClassLoader projectClassLoader;
    private IJavaProject javaProject;
    /**
     * Classpath folder and jar paths collected by getJarPaths; null when no Java project was
     * given, which turns findInProject into a no-op returning null.
     */
    private List jarList;

    /**
     * Subclass that only makes the protected getClassContext callable, giving the classes of the
     * methods currently on the stack.
     */
    private static final class Finder extends SecurityManager {
        public Class[] getClassContext() {
            return super.getClassContext();
        }
    }
    /**
     * Projects reached through project classpath entries, filled while getJarPaths recurses and
     * searched by loadClass when the own project lacks a type.
     */
    private List dependentProjects = new ArrayList();
    /**
     * Cache from resource name to URL for this loader; entries are never removed.
     */
    private Map foundedResources = new HashMap();
    /**
     * Names already searched without success; findInProject returns null for them at once, even if
     * the resource appears on disk later.
     */
    private List notFoundedResources = new ArrayList();

    static ClassLoader finderClassLoader;
    static Finder contextFinder;
    static Class finderClass;
    static {
        // Runs privileged so that creating the SecurityManager subclass and reading the class
        // loader are allowed under a security manager; finderClassLoader, the loader of this
        // class, marks where the stack search stops.
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                Class c = finderClass;
                if (c == null) {
                    try {
                        c = Class.forName("com.privavik.eclipse.hibernate.tool.MEContextFinder");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    finderClass = c;
                }
                finderClassLoader = c.getClassLoader();
                contextFinder = new Finder();
                return null;
            }
        });
    }

    public MEContextFinder(ClassLoader contextClassLoader,
                           ClassLoader projectClassLoader) {
        super(contextClassLoader);
        this.projectClassLoader = projectClassLoader;
    }

    public MEContextFinder(ClassLoader contextClassLoader,
                           IJavaProject javaProject) {
        super(contextClassLoader);
        this.javaProject = javaProject;
        jarList = getJarPaths(javaProject);
    }

    public MEContextFinder(ClassLoader contextClassLoader) {
        super(contextClassLoader);
    }

    /** Use stack inspection to find the most likely context class loaders. */
    ArrayList basicFindClassLoaders() {
        // Index 0 is the innermost frame, so loaders are collected from the nearest caller outward
        // and the nearest one is tried first.
        Class[] stack = contextFinder.getClassContext();

        // Start from index 1 because we might keeping track of this
        // ClassLoader
        // through other means that calling contextFinder.

        ArrayList result = new ArrayList(1);
        for (int i = 1; i < stack.length; i++) {
            ClassLoader tmp = stack[i].getClassLoader();
            Class c = stack[i];
            Class c1 = finderClass;
            // Same lazy lookup as in the static initializer, which normally has already set
            // finderClass.
            if (c1 == null) {
                try {
                    c1 = Class
                            .forName("com.privavik.eclipse.hibernate.tool.MEContextFinder");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                finderClass = c1;
            }
            // skip contextFinder
            if (c == c1)
                continue;
            // A null loader means the bootstrap loader, already reached through parent delegation,
            // and this loader is skipped to avoid asking itself again; reaching the loader of this
            // class or an OSGi bundle loader ends the walk, so frames further out are not
            // consulted.
            if (tmp != null && tmp != this) {
                if (checkClassLoader(tmp))
                    result.add(tmp);

                // short-cut the search if this classloader has
                // requested to be the last one to be consulted
                // REVISIT: should this be in the AccessController block?
                if (tmp == finderClassLoader || tmp instanceof BundleReference)
                    break;
            }
        }
        // The project loader goes after every stack loader found.
        if (projectClassLoader != null)
            result.add(projectClassLoader);
        return result;
    }

    /**
     * Check to ensure that the candidate ClassLoader is not the parent of this
     * ClassLoader.
     * 
     * @return true if it's okay to use this classloader, false otherwise
     */
    private boolean checkClassLoader(ClassLoader classloader) {
        // Rejecting the parent avoids repeating the lookup super.loadClass already made; rejecting
        // loaders whose parent chain reaches this one prevents endless mutual delegation.
        if (classloader == null || classloader == getParent())
            return false;
        // check the parent classloaders to ensure that none of them delegates
        // to us.
        ClassLoader parent = classloader.getParent();
        while (parent != null) {
            if (parent == this)
                return false;
            parent = parent.getParent();
        }
        return true;
    }

    /** Find a stack of likely context class loaders. */
    private ArrayList findClassLoaders() {
        // Without a security manager the stack walk runs directly; otherwise doPrivileged calls
        // run() so the walk is not limited by the callers' permissions.
        if (System.getSecurityManager() == null)
            return basicFindClassLoaders();
        else
            return (ArrayList) AccessController.doPrivileged(this);
    }

    /**
     * PrivilegedAction entry point, called through findClassLoaders.
     */
    public Object run() {
        return basicFindClassLoaders();
    }

    /**
     * Because super.loadClass checks already loaded classes first, a class this method defined
     * once is returned by that first step on later calls instead of being defined again.
     */
    protected synchronized Class loadClass(String clazz, boolean resolve)
            throws ClassNotFoundException {
        Class result = null;

        try {
            // Step one: already loaded classes and the parent chain.
            result = super.loadClass(clazz, resolve);
        } catch (ClassNotFoundException e) {
            // not found.... keep trying
        }

        if (result == null) {
            // Step two: each stack loader in turn, and the first success wins.
            ArrayList toConsult = findClassLoaders();

            // Try loading from each ClassLoader on the stack
            Iterator loaders = toConsult.iterator();
            while (loaders.hasNext()) {
                try {
                    result = ((ClassLoader) loaders.next()).loadClass(clazz);
                    if (result != null)
                        break;
                } catch (ClassNotFoundException e) {
                    // keep trying
                }
            }
        }

        if (result == null) {
            try {

                // Step three: look the type up in the Java project, then in each dependent project
                // in classpath order; if no project or type is found, the catch below leaves
                // result null.
                IType type = javaProject.findType(clazz);
                if (type == null) {
                    Iterator iter = dependentProjects.iterator();

                    while (iter.hasNext()) {
                        IJavaProject project = (IJavaProject) iter.next();
                        type = project.findType(clazz);
                        if (type != null)
                            break;
                    }
                }

                IClassFile classFile = type.getClassFile();

                // 65535 requests all parts of the class file
                byte[] bContents = METoolFactory
                        .createDefaultClassFileReader(classFile,
                                65535);

                // The class is defined in this loader, so the classes it refers to are requested
                // again through this loadClass.
                result = defineClass(clazz, bContents, 0, bContents.length);

                if (resolve)
                    resolveClass(result);
            } catch (Exception e) {

            }
        }

        // Reached only when all three steps failed.
        if (result == null) {
            throw new ClassNotFoundException(clazz);
        }
        return result;
    }

    /**
     * Order: stack loaders, then the project's classpath folders and jars, then the inherited
     * lookup.
     */
    protected URL findResource(String resourceName) {
        ArrayList toConsult = findClassLoaders();

        // Try searching each ClassLoader on the stack
        Iterator loaders = toConsult.iterator();
        while (loaders.hasNext()) {
            URL result = ((ClassLoader) loaders.next())
                    .getResource(resourceName);
            if (result != null)
                return result;
        }
        URL result = findInProject(resourceName);
        if (result != null)
            return result;
        return super.findResource(resourceName);
    }

    /**
     * Unlike findResource, only the first stack loader with any match contributes, and the project
     * classpath is never scanned.
     */
    protected Enumeration findResources(String resourceName) throws IOException {
        ArrayList toConsult = findClassLoaders();

        // Try searching each ClassLoader on the stack
        Iterator loaders = toConsult.iterator();
        while (loaders.hasNext()) {
            Enumeration result = ((ClassLoader) loaders.next())
                    .getResources(resourceName);
            if (result != null && result.hasMoreElements())
                return result;
        }
        return super.findResources(resourceName);
    }

    private URL findInProject(String resourceName) {
        // The cache checks come first, so a name seen before never reopens jars.
        if (foundedResources.containsKey(resourceName))
            return (URL) foundedResources.get(resourceName);
        if (notFoundedResources.contains(resourceName))
            return null;
        if (jarList == null)
            return null;
        Iterator iter = jarList.iterator();
        while (iter.hasNext()) {
            IPath path = (IPath) iter.next();

            File file = getRawLocationFile(path); // jar file or directory,
													// which can contain
													// resources files

            if (file.exists() && file.isDirectory()) {

                // In a folder the resource name is a relative path, e.g. org/a.hbm.xml under bin
                // gives bin/org/a.hbm.xml.
                File resource = new File(file, resourceName);
                if (resource.exists())
                    try {

                        URL url = null;

                        // Windows absolute paths start with a drive letter, so a slash is added to
                        // form file:/C:..., while Unix paths already start with one.
                        if (Util.isWindowsPlatform())
                            url = new URL("file:/" + resource.getAbsolutePath());
                        else
                            url = new URL("file:" + resource.getAbsolutePath());

                        foundedResources.put(resourceName, url);
                        return url;
                    } catch (MalformedURLException e) {

                        e.printStackTrace();
                    }

                // A folder without the resource moves on to the next classpath entry and is never
                // opened as a jar.
                continue;
            }
            if (!file.exists())
                continue;

            JarFile jarFile = null;
            try {
                // Jar entries are matched by exact name, so the resource name needs forward
                // slashes and no leading slash.
                jarFile = new JarFile(file);

                Enumeration entries = jarFile.entries();

                while (entries.hasMoreElements()) {
                    JarEntry jarEntry = (JarEntry) entries.nextElement();
                    if (jarEntry.getName().equals(resourceName)) {
                        URL url = null;
                        // On Windows the entry is copied to disk and a file URL is returned;
                        // elsewhere a jar: URL points into the archive.
                        if (Util.isWindowsPlatform())
                            url = unpackResource(jarEntry, jarFile, file);
                        else
                            url = new URL("jar:file:" + file.getAbsolutePath()
                                    + "!/" + resourceName);
                        jarFile.close();
                        foundedResources.put(resourceName, url);
                        return url;
                    }
                }
                jarFile.close();

            } catch (Exception e) {

                // A failure with one jar is printed, and the loop goes on to the next entry.
                e.printStackTrace();
                if (jarFile != null)
                    try {
                        jarFile.close();
                    } catch (IOException e1) {
                    }
            }
        }
        // The name is recorded as a miss only after every entry has been searched.
        notFoundedResources.add(resourceName);
        return null;
    }

    private URL unpackResource(JarEntry jarEntry, JarFile jarFile, File file)
            throws ClassNotFoundException {
        // The destination is laid out as base unpack folder, then project name, then the jar name
        // with dots replaced, and each level is created as needed.
        File rootFile = HibernateCore.getRootFile();
        File baseUnpackDir = HibernateCore.getBaseUnpackFile();
        baseUnpackDir = makeNewDirectory(rootFile, baseUnpackDir);
        File projectUnpackDir = new File(baseUnpackDir, javaProject.getProject()
                .getName());
        projectUnpackDir = makeNewDirectory(rootFile, projectUnpackDir);
        File dest = null;
        try {
            // If the folder cannot be prepared, null is returned, and findInProject then caches
            // null for that name.
            dest = getDestination(projectUnpackDir, file);
        } catch (IOException e) {
            return null;
        }
        unpackResource(jarEntry, dest, jarFile, file);
        URL url = null;
        try {
            if (Util.isWindowsPlatform())
                url = new URL("file:/" + dest.getAbsolutePath() + "/"
                        + jarEntry.getName());
            else
                url = new URL("file:" + dest.getAbsolutePath() + "/"
                        + jarEntry.getName());
        } catch (MalformedURLException e1) {
            return null;
        }
        return url;
    }

            
    private void unpackResource(JarEntry jarEntry, File dest,
                                            JarFile jarFile, File file)
            throws ClassNotFoundException {
        File dir = dest;
        String separator = "/";
        String name = jarEntry.getName();
        try {
            // Canonical paths catch entry names such as ../x that would resolve outside dest.
            if (!isInsideDirectory(dest, new File(dest, name)))
                throw new ClassNotFoundException(
                        "Could not resolve classpaths (entry " + name
                                + " lies outside " + dest.getName() + ")");
        } catch (IOException e) {
            throw new ClassNotFoundException(
                    "Could not resolve classpaths (can't resolve entry "
                            + name + ")");
        }
        while (name.indexOf(separator) > -1) {
            String dirString = name.substring(0, name.indexOf(separator));
            File newDir = new File(dir, dirString);
            newDir = makeNewDirectory(dir, newDir);
            name = name.substring(name.indexOf(separator) + 1);
            dir = newDir;
        }
        InputStream input = null;
        OutputStream output = null;
        File outputFile = null;
        boolean written = false;
        try {
            input = jarFile.getInputStream(jarEntry);
            outputFile = new File(dir, name);
            // The entry is copied only when the file is missing or older than the jar, so entries
            // of an unchanged jar are reused; written is set even when the copy is skipped.
            if (!outputFile.exists() || outputFile.lastModified() < file.lastModified()) {
                outputFile.delete();
                if (!outputFile.createNewFile())
                    throw new ClassNotFoundException(
                            "Could not resolve classpaths (can't create file "
                                    + file.getName() + ")");
                output = new FileOutputStream(outputFile);

                int c;
                while ((c = input.read()) != -1)
                    output.write(c);
            }
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ClassNotFoundException(
                    "Could not resolve classpaths (can't write file " + name + ")", e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ClassNotFoundException(
                    "Could not resolve classpaths (can't write file " + name + ")", e);
        } finally {
            // A file whose writing failed after the output was opened is deleted; otherwise its
            // new timestamp would make later calls take the partial copy as current.
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                }
            if (output != null)
                try {
                    output.close();
                } catch (IOException e) {
                }
            if (!written && output != null)
                outputFile.delete();
        }
    }

    /**
     * The trailing separator stops a sibling such as /tmp/out2 from counting as inside /tmp/out.
     */
    private static boolean isInsideDirectory(File base, File target)
            throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * An existing folder is reused as it is; a missing one has lastModified 0, so it falls to the
     * else branch and is created.
     */
    private File getDestination(File baseUnpackDir, File file)
            throws IOException {
        File dest = new File(baseUnpackDir, getOutputFile(file.getName()));
        if (dest.exists() || file.lastModified() < dest.lastModified()) {
            return dest;
        } else {
            HibernateCore.deleteDirectory(dest);
            dest.mkdirs();
        }
        return dest;
    }

    /**
     * E.g. hibernate-3.2.jar becomes hibernate-3_2: the .jar suffix is cut off, then every dot
     * turns into an underscore.
     */
    private String getOutputFile(String name) {
        if (name == null)
            return null;
        if (name.endsWith(".jar")) //$NON-NLS-1$
            name = name.substring(0, name.length() - 4);
        return name.replace('.', '_');
    }

    /**
     * A plain file at the path is deleted first so the folder can be created there.
     */
    private File makeNewDirectory(File rootFile, File dir) {
        if (!dir.isDirectory())
            dir.delete();
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * Paths of workspace members map to their file system location; any other path, such as an
     * external jar, is used as a file path directly.
     */
    private File getRawLocationFile(IPath simplePath) {
        IResource resource = ResourcesPlugin.getWorkspace().getRoot()
                .findMember(simplePath);
        File file = null;
        if (resource != null)
            file = ResourcesPlugin.getWorkspace().getRoot().findMember(
                    simplePath).getLocation().toFile();
        else
            file = simplePath.toFile();
        return file;
    }

    /**
     * Recurses into required projects, so the list covers the folders and jars of the whole
     * project chain, with each project's entries placed where its project entry was.
     */
    private List getJarPaths(IJavaProject jProject) {
        ArrayList classPaths = new ArrayList();
        try {
            IClasspathEntry[] rawClassPaths = jProject.getRawClasspath();

            for (int i = 0; i < rawClassPaths.length; i++) {
                IClasspathEntry rawClassPath = rawClassPaths[i];

				if (rawClassPath.getEntryKind() == IClasspathEntry.CPE_LIBRARY) { // jar
					// !!
					// attention
					// -
					// inner
					// jar
					// !
					IClasspathEntry resLib = JavaCore
							.getResolvedClasspathEntry(rawClassPath);

					addClassPath(classPaths, resLib);

				}

				// The first path segment is taken as the project name; only existing Java projects
				// are recorded and searched.
				if (rawClassPath.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
					// project !
					IClasspathEntry entry = JavaCore
							.getResolvedClasspathEntry(rawClassPath);
					IPath path = entry.getPath();
					String name = path.segment(0);
					IProject project = ResourcesPlugin.getWorkspace().getRoot()
							.getProject(name);
					if (project.exists()) {
						IJavaProject javaProject = JavaCore.create(project);
						if (javaProject.exists()) {
							dependentProjects.add(javaProject);
							classPaths
									.addAll(getJarPaths(javaProject));
						}
					}
				}

				if (rawClassPath.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
					// variable link !
					// attention - name = $/../../ !
					IClasspathEntry resLib = JavaCore
							.getResolvedClasspathEntry(rawClassPath);

					addClassPath(classPaths, resLib);

				}

				if (rawClassPath.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
					// The JRE container and containers whose path contains the second marker text
					// are left out; the entries of every other container are added.
					if (!rawClassPath.getPath().toString().endsWith(
							"JRE_CONTAINER")
							&& rawClassPath.getPath().toString().indexOf(
									"MYECLIPSE") <= -1) {
						// container !
						IClasspathEntry[] resLibs = JavaCore
								.getClasspathContainer(rawClassPath.getPath(),
										jProject).getClasspathEntries();

						for (int j = 0; j < resLibs.length; j++)
							addClassPath(classPaths, resLibs[j]);

					}
				}
            }
        } catch (JavaModelException e) {
            // On failure the error is logged and the paths gathered so far are returned.
            HibernateCore.getDefault().log("Cannot obtain project's classpath");
        }
        return classPaths;
    }

    /**
     * Paths whose last segment is null or empty are dropped.
     */
    private void addClassPath(ArrayList classPaths, IClasspathEntry resLibs) {
        IPath path = resLibs.getPath();
        String ls = path.lastSegment();
        if ((ls != null) && (ls.length() > 0)) {
            classPaths.add(path);
        }
    }
}
