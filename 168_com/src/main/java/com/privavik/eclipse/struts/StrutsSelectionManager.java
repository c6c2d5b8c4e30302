package com.privavik.eclipse.struts;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Follows the selection of the workbench windows so that the Struts tooling (ProjectEclipseUtils) knows the
 * project the user works in: a selection of resources in a navigation tree makes the project of its first
 * resource the selected project. StrutsPlugin starts it on early startup and stops it on shutdown.
 */
public class StrutsSelectionManager implements ISelectionListener, IWindowListener {

    private static final StrutsSelectionManager SINGLETON = new StrutsSelectionManager();

    private boolean started;

    public static StrutsSelectionManager getSingleton() {
        return SINGLETON;
    }

    /** Listens to the selection of every workbench window, those open now and those opened later. */
    public synchronized void startup() {
        if (started || !PlatformUI.isWorkbenchRunning())
            return;
        started = true;
        final IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().asyncExec(new Runnable() {
            public void run() {
                workbench.addWindowListener(StrutsSelectionManager.this);
                IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
                for (int i = 0; i < windows.length; i++)
                    windowOpened(windows[i]);
            }
        });
    }

    public synchronized void shutdown() {
        if (!started)
            return;
        started = false;
        if (!PlatformUI.isWorkbenchRunning())
            return;
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.removeWindowListener(this);
        IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++)
            windows[i].getSelectionService().removeSelectionListener(this);
    }

    public boolean isStarted() {
        return started;
    }

    /** A selection whose first element is (or adapts to) a resource selects that resource's project. */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if (!(selection instanceof IStructuredSelection) || selection.isEmpty())
            return;
        Object first = ((IStructuredSelection) selection).getFirstElement();
        IResource resource = null;
        if (first instanceof IResource)
            resource = (IResource) first;
        else if (first instanceof IAdaptable)
            resource = ((IAdaptable) first).getAdapter(IResource.class);
        if (resource != null && resource.getProject() != null)
            ProjectEclipseUtils.setSelectedProject(resource.getProject());
    }

    public void windowOpened(IWorkbenchWindow window) {
        window.getSelectionService().addSelectionListener(this);
    }

    public void windowClosed(IWorkbenchWindow window) {
        window.getSelectionService().removeSelectionListener(this);
    }

    public void windowActivated(IWorkbenchWindow window) {
    }

    public void windowDeactivated(IWorkbenchWindow window) {
    }
}
