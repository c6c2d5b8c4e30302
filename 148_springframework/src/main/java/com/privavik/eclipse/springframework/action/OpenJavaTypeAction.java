package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.w3c.dom.Element;

/**
 * Open Java Type: opens the class that the selection names in the config editor, the class
 * attribute of a selected element or the selected text, looked up in the edited file's Java
 * project.
 */
public class OpenJavaTypeAction extends Action {

    private final StructuredTextEditor editor;

    public OpenJavaTypeAction(StructuredTextEditor editor) {
        super(Messages.OpenJavaTypeAction_action_Open_Java_Type);
        this.editor = editor;
    }

    /** The class name the selection names, or null. */
    static String getTypeName(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            final Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof Element && ((Element) element).hasAttribute("class")) { //$NON-NLS-1$
                return ((Element) element).getAttribute("class").trim(); //$NON-NLS-1$
            }
        } else if (selection instanceof ITextSelection) {
            final String text = ((ITextSelection) selection).getText();
            return text == null || text.trim().isEmpty() ? null : text.trim();
        }
        return null;
    }

    public void run() {
        final String name = getTypeName(editor.getSelectionProvider().getSelection());
        final IFile file = editor.getEditorInput().getAdapter(IFile.class);
        if (name == null || file == null) {
            return;
        }
        try {
            final IJavaProject project = JavaCore.create(file.getProject());
            final IType type = project.findType(name);
            if (type != null) {
                JavaUI.openInEditor(type);
            }
        } catch (Exception e) {
            SpringframeworkPlugin.getDefault().log(e);
        }
    }
}
