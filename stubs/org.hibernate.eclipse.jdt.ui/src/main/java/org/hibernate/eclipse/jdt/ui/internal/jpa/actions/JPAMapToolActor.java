// Stand-in for Hibernate Tools' JPA annotation tool actor (org.hibernate.eclipse.jdt.ui, served by no registry): it
// gathers the selected compilation units, checks each project with verifyProject and hands the units of the accepted
// projects on. The annotation generator itself (writing JPA annotations into the sources) is not rebuilt: it is plain
// here and tells the user that no annotations were written.
package org.hibernate.eclipse.jdt.ui.internal.jpa.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class JPAMapToolActor {
    /** The selected compilation units, by project. */
    private final Map<IProject, List<ICompilationUnit>> selection = new LinkedHashMap<IProject, List<ICompilationUnit>>();

    public void setSelection(ISelection sel) {
        selection.clear();
        if (sel instanceof IStructuredSelection) {
            for (Iterator<?> it = ((IStructuredSelection) sel).iterator(); it.hasNext();) {
                Object o = it.next();
                IJavaElement element = o instanceof IJavaElement ? (IJavaElement) o
                        : o instanceof IResource ? JavaCore.create((IResource) o)
                        : o instanceof IAdaptable ? ((IAdaptable) o).getAdapter(IJavaElement.class) : null;
                try {
                    add(element);
                } catch (JavaModelException e) {
                    // an element that is gone adds nothing
                }
            }
        }
    }

    private void add(IJavaElement element) throws JavaModelException {
        if (element instanceof ICompilationUnit) {
            IProject project = element.getJavaProject().getProject();
            List<ICompilationUnit> units = selection.get(project);
            if (units == null) {
                selection.put(project, units = new ArrayList<ICompilationUnit>());
            }
            if (!units.contains(element)) {
                units.add((ICompilationUnit) element);
            }
        } else if (element instanceof IPackageFragment) {
            for (ICompilationUnit unit : ((IPackageFragment) element).getCompilationUnits()) {
                add(unit);
            }
        } else if (element instanceof IPackageFragmentRoot) {
            if (((IPackageFragmentRoot) element).getKind() == IPackageFragmentRoot.K_SOURCE) {
                for (IJavaElement child : ((IPackageFragmentRoot) element).getChildren()) {
                    add(child);
                }
            }
        } else if (element instanceof IJavaProject) {
            for (IPackageFragmentRoot root : ((IJavaProject) element).getPackageFragmentRoots()) {
                add(root);
            }
        } else if (element != null && element.getAncestor(IJavaElement.COMPILATION_UNIT) != null) {
            add(element.getAncestor(IJavaElement.COMPILATION_UNIT)); // a type, field or method
        }
    }

    public int getSelectionCount() {
        int count = 0;
        for (List<ICompilationUnit> units : selection.values()) {
            count += units.size();
        }
        return count;
    }

    /** Runs the tool on the selected units of each project that verifyProject accepts. */
    public void updateSelected() {
        for (Map.Entry<IProject, List<ICompilationUnit>> entry : selection.entrySet()) {
            if (verifyProject(entry.getKey())) {
                makePersistent(entry.getKey(), entry.getValue());
            }
        }
    }

    /** A project takes JPA annotations when it is a Java project. */
    public boolean verifyProject(IProject project) {
        try {
            return project != null && project.isOpen() && project.hasNature(JavaCore.NATURE_ID);
        } catch (CoreException e) {
            return false;
        }
    }

    /** The annotation generator: not rebuilt in this stand-in. */
    protected void makePersistent(IProject project, List<ICompilationUnit> units) {
        MessageDialog.openInformation(null, "JPA Annotations", //$NON-NLS-1$
                "The JPA annotation generator is not part of this installation: no annotations were written into the " //$NON-NLS-1$
                        + units.size() + " compilation unit(s) of project " + project.getName() + "."); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
