package com.privavik.eclipse.typescript;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * The names under which the language services know workspace resources: "eclipse:" and the
 * resource's full path (for example "eclipse:/project/src/app.ts"). Names without that prefix
 * are files outside the workspace, such as the TypeScript library files.
 */
public final class EclipseResources {

    private static final String ECLIPSE_PREFIX = "eclipse:";

    private EclipseResources() {
    }

    public static String getFileName(IFile file) {
        return ECLIPSE_PREFIX + file.getFullPath().toString();
    }

    public static String getContainerName(IContainer container) {
        return ECLIPSE_PREFIX + container.getFullPath().toString();
    }

    /** The workspace path that the name stands for. */
    public static String getFileName(String name) {
        return isEclipseFile(name) ? name.substring(ECLIPSE_PREFIX.length()) : name;
    }

    public static IFile getFile(String fileName) {
        return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(getFileName(fileName)));
    }

    public static boolean isEclipseFile(String fileName) {
        return fileName != null && fileName.startsWith(ECLIPSE_PREFIX);
    }
}
