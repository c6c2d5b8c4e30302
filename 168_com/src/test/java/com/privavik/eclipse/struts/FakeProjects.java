package com.privavik.eclipse.struts;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** Open projects for the tests: files with their text (project-relative paths), natures and project properties. */
public final class FakeProjects {

    /** The project properties that the project was given (setPersistentProperty), by local name. */
    public final Map<String, String> properties = new HashMap<>();
    public final IProject project;
    private final Map<String, String> files = new HashMap<>();
    private final Set<String> natures = new HashSet<>();

    public FakeProjects(String name) {
        project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getName": return name;
                    case "isOpen": case "isAccessible": return true;
                    case "exists": return true;
                    case "getType": return IResource.PROJECT;
                    case "hasNature": return natures.contains(args[0]);
                    case "getFile": return file(args[0].toString());
                    case "getFolder": return folder(args[0].toString());
                    case "members": return topFolders();
                    case "getPersistentProperty": return properties.get(((org.eclipse.core.runtime.QualifiedName) args[0]).getLocalName());
                    case "setPersistentProperty":
                        properties.put(((org.eclipse.core.runtime.QualifiedName) args[0]).getLocalName(), (String) args[1]);
                        return null;
                    case "getFullPath": return new Path("/" + name);
                    case "getProjectRelativePath": return Path.EMPTY;
                    case "getProject": return proxy;
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    case "toString": return "project " + name;
                    case "accept":
                        if (args[0] instanceof org.eclipse.core.resources.IResourceVisitor)
                            for (String path : files.keySet())
                                ((org.eclipse.core.resources.IResourceVisitor) args[0]).visit(file(path));
                        return null;
                    default: return null;
                    }
                });
    }

    public FakeProjects with(String path, String text) {
        files.put(new Path(path).makeRelative().toString(), text);
        return this;
    }

    public FakeProjects withNature(String nature) {
        natures.add(nature);
        return this;
    }

    public IFile file(String path) {
        String key = new Path(path).makeRelative().toString();
        return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "exists": return files.containsKey(key);
                    case "getContents": return new ByteArrayInputStream(files.get(key).getBytes(StandardCharsets.UTF_8));
                    case "getProject": return project;
                    case "getName": return new Path(key).lastSegment();
                    case "getProjectRelativePath": return new Path(key);
                    case "getFullPath": return project.getFullPath().append(key);
                    case "getType": return IResource.FILE;
                    case "isDerived": return false;
                    case "toString": return "file " + key;
                    default: return null;
                    }
                });
    }

    private IFolder folder(String path) {
        String key = new Path(path).makeRelative().toString();
        return (IFolder) Proxy.newProxyInstance(IFolder.class.getClassLoader(), new Class<?>[] { IFolder.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getFile": return file(key + "/" + args[0]);
                    case "getProjectRelativePath": return new Path(key);
                    case "getProject": return project;
                    case "getType": return IResource.FOLDER;
                    case "exists": return true;
                    default: return null;
                    }
                });
    }

    private IResource[] topFolders() {
        List<IResource> members = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String path : files.keySet()) {
            IPath p = new Path(path);
            if (p.segmentCount() > 1 && seen.add(p.segment(0)))
                members.add(folder(p.segment(0)));
        }
        return members.toArray(new IContainer[0]);
    }
}
