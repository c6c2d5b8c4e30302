package com.privavik.eclipse.struts.dialogs;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lets the user pick an XML file below the web root folder (its path relative to the project, e.g.
 * "WebRoot") of the workspace's projects; getResult()[0] is the IFile chosen.
 */
public class XmlSelectionDialog extends ElementTreeSelectionDialog {

    public XmlSelectionDialog(Shell parent, String webRootPath) {
        super(parent, new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
        final IPath webRoot = new Path(webRootPath);
        final XmlFileFilter xmlFiles = new XmlFileFilter();
        setTitle("XML File Selection"); //$NON-NLS-1$
        setMessage("Choose an XML file:"); //$NON-NLS-1$
        setAllowMultiple(false);
        setInput(ResourcesPlugin.getWorkspace().getRoot());
        addFilter(new ViewerFilter() {
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (element instanceof IProject)
                    return ((IProject) element).isOpen();
                if (!(element instanceof IResource))
                    return false;
                IPath path = ((IResource) element).getProjectRelativePath();
                if (element instanceof IContainer)
                    return path.isPrefixOf(webRoot) || webRoot.isPrefixOf(path);
                return webRoot.isPrefixOf(path) && xmlFiles.accepts((IFile) element);
            }
        });
        setValidator(selection -> selection.length == 1 && selection[0] instanceof IFile
                ? new Status(IStatus.OK, "com.privavik.eclipse.struts", "") //$NON-NLS-1$ //$NON-NLS-2$
                : new Status(IStatus.ERROR, "com.privavik.eclipse.struts", "")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
