/*
 * Holds one project found in a zip archive: its .project entry, the folder containing it, and the
 * folder depth used as the strip count during import.
 */
package com.privavik.eclipse.webclipse.dashboard.ui;

import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Helper to store the data of the projects contained in a Zip file.
 *
 */
public class ProjectRecord {

    private Object child;
    private Object parent;
    private int level;
    private String projectName;

    public ProjectRecord(Object child, Object parent, int level) {
        this.child = child;
        this.parent = parent;
        this.level = level;
    }

    public Object getChild() {
        return child;
    }

    public Object getParent() {
        return parent;
    }

    public int getLevel() {
        return level;
    }

    public String getProjectName() {
        // The name is computed only once and only for ZipEntry children; other children give null.
        // It takes the second-to-last path segment, so Foo/.project yields Foo.
        if (projectName == null && child instanceof ZipEntry) {
            IPath path = new Path(((ZipEntry) child).getName());
            projectName = path.segment(path.segmentCount() - 2);
        }
        return projectName;
    }

}
