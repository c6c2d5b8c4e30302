/*
 * Handles double-clicks in the Struts config outline by opening what a single selected model
 * element refers to. An attribute naming a Java type opens that type through JDT. One naming a web
 * resource opens the file under the project's web root in its default editor. Config elements go
 * to a shared OpenStrutsElementEditorActionDelegate, which opens their wizard. A failure to open
 * shows an error dialog and writes a log entry.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public final class StrutsConfigNodeDoubleClickListener implements IDoubleClickListener {
    /**
     * One delegate serves every double-click; its selection is overwritten before each run.
     */
    private final BasicOpenWizardActionDelegate delegate = new OpenStrutsElementEditorActionDelegate();
    /**
     * May be null. In that case type and resource links do nothing, while config elements still
     * open their wizard.
     */
    private final IWebProject project;

    public StrutsConfigNodeDoubleClickListener(IWebProject project) {
        this.project = project;
    }
    
    @Override
    public void doubleClick(DoubleClickEvent event) {
        if(event.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            // Multi-selections and non-model elements are ignored, so the delegate is only ever
            // given a one-element selection.
            if(selection.size() == 1 && selection.getFirstElement() instanceof StrutsModelElement) {
                StrutsModelElement element = (StrutsModelElement) selection.getFirstElement();
                try {
                    // element type codes: 105 names a Java type, 103/111/109 name web resources,
                    // codes below 100 are config elements edited through a wizard
                    if(element.getType() == StrutsModelElement.TYPE_ATTR) {
                        openTypeInEditor(element.getValue());
                    } else if(element.getType() == StrutsModelElement.PATH_ATTR ||
                                element.getType() == StrutsModelElement.INCL_ATTR || 
                                    element.getType() == StrutsModelElement.FWD_ATTR) {
                        openResourceInEditor(element.getValue());
                    } else if(element.getType() < 100) {
                        // The selection is set before run because the delegate finds the element
                        // through its own getSelection, not through this listener. A null action
                        // is passed.
                        delegate.setSelection(event.getSelection());
                        delegate.run(null);
                    }
                } catch (CoreException e) {
                    // PartInitException from the resource path is itself a CoreException, so
                    // failures on both open paths end here. The dialog uses the viewer's shell.
                    MessageDialog.openError(event.getViewer().getControl().getShell(),
                        Messages.StrutsConfigNodeDoubleClickListener_dialog_title_struts_editor,
                        Messages.StrutsConfigNodeDoubleClickListener_dialog_error_message_failed_open_element);
                    StrutsPlugin.getDefault().log("Failed to open editor", e); //$NON-NLS-1$
                }
            }
        }            
    }

    /**
     * Appends the name to the web root and looks the result up in the project; for example, web
     * root WebContent and value pages/a.jsp give WebContent/pages/a.jsp. Missing members, non-file
     * members, and files with no default editor are skipped silently.
     */
    private void openResourceInEditor(String resourceName) throws PartInitException {
        if(project == null) {
            return;
        }
        IPath webRootPath = project.getWebRootPath();
        IPath path = webRootPath.append(resourceName);
        IResource resource = project.getProject().findMember(path);
        if(resource != null && resource.exists() && resource.getType() == IResource.FILE) {
            IEditorDescriptor defaultEditor = 
                    PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(resource.getName());
            if(defaultEditor != null) {
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(
                        new FileEditorInput((IFile) resource), defaultEditor.getId());
            }
        }
    }
    
    /**
     * Looks the fully qualified name up on the project's Java build path. An unknown name opens
     * nothing and raises no error.
     */
    private void openTypeInEditor(String className) throws CoreException {
        if(project == null) {
            return;
        }
        IJavaProject javaProject = project.getJavaProject();
        IType type = javaProject.findType(className);
        if(type != null) {
            JavaUI.openInEditor(type);
        }
    }
}
