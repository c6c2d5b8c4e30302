package com.privavik.eclipse.wdt.jsp.debug;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.sourcelookup.JavaSourceLocator;

/**
 * Finds the source of a server's stack frames: a frame of a class that a registered server's JSP
 * compiler generated shows the JSP it came from (a workspace file whose path ends with the JSP's
 * path), any other frame its Java source in the workspace's Java projects.
 */
@SuppressWarnings("deprecation")
public class JSPSourceLocator implements ISourceLocator {

    public Object getSourceElement(IStackFrame theFrame) {
        String typeName = declaringTypeName(theFrame);
        if (typeName != null) {
            try {
                for (IAppServer server : EASIECore.getDefault().getEnabledServers()) {
                    if (server.isProducedBy(typeName)) {
                        IFile jsp = findFile(server.jspPathForJavaClassname(typeName));
                        if (jsp != null) {
                            return jsp;
                        }
                    }
                }
            } catch (CoreException e) {
                // the workspace cannot be read: fall back to the Java source
            }
        }
        try {
            IJavaProject[] projects = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects();
            return new JavaSourceLocator(projects, true).getSourceElement(theFrame);
        } catch (CoreException e) {
            return null;
        }
    }

    /**
     * The declaring type of a Java stack frame (JDT debug's IJavaStackFrame, whose bundle ships
     * its classes in an inner jar that cannot be compiled against), else <code>null</code>.
     */
    static String declaringTypeName(IStackFrame theFrame) {
        try {
            Object name = theFrame.getClass().getMethod("getDeclaringTypeName").invoke(theFrame); //$NON-NLS-1$
            return name instanceof String ? (String) name : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The workspace file whose path ends with the given JSP path, or <code>null</code>. */
    static IFile findFile(String theJspPath) throws CoreException {
        String path = theJspPath.replace('\\', '/');
        path = path.startsWith("/") ? path : "/" + path; //$NON-NLS-1$ //$NON-NLS-2$
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (project.isOpen()) {
                IFile file = find(project, path);
                if (file != null) {
                    return file;
                }
            }
        }
        return null;
    }

    private static IFile find(IContainer theContainer, String thePath) throws CoreException {
        for (org.eclipse.core.resources.IResource member : theContainer.members()) {
            if (member instanceof IFile && ("/" + member.getProjectRelativePath().toString()).endsWith(thePath)) { //$NON-NLS-1$
                return (IFile) member;
            }
            if (member instanceof IContainer) {
                IFile file = find((IContainer) member, thePath);
                if (file != null) {
                    return file;
                }
            }
        }
        return null;
    }
}
