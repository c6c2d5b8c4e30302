package com.privavik.eclipse.springframework.action;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.IInputProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * What the config editor's actions share: the XML model they edit, taken from the outline
 * viewer's input or handed in by the editor's context menu, and the Java project of the edited
 * file.
 */
final class SpringModelActions {

    private SpringModelActions() {
    }

    /** The outline viewer's input, which is the editor's XML model. */
    static IDOMModel getModel(IInputProvider viewer) {
        final Object input = viewer == null ? null : viewer.getInput();
        return input instanceof IDOMModel ? (IDOMModel) input : null;
    }

    /** The Java project of the file in the active editor, or null when there is none. */
    static IJavaProject getJavaProject() {
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        final IWorkbenchPage page = window == null ? null : window.getActivePage();
        final IEditorPart editor = page == null ? null : page.getActiveEditor();
        final IFile file = editor == null ? null : editor.getEditorInput().getAdapter(IFile.class);
        return file == null ? null : JavaCore.create(file.getProject());
    }
}
