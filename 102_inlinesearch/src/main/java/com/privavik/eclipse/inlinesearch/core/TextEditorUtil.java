/*
 * Static helpers that reach the widgets and services behind a text editor. They can search a
 * widget tree for its StyledText and call the editor's source viewer accessor through reflection.
 * They also fetch the find/replace target adapter and the current document from the document
 * provider. getEditorComposite returns the composite two levels above the editor control, which
 * InlineSearchManager uses as the container it re-lays out with a GridLayout.
 */
package com.privavik.eclipse.inlinesearch.core;

import java.lang.reflect.Method;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class TextEditorUtil {

    /**
     * Checks the direct children first and only then descends into each child in order; for
     * example, if a composite holds [composite A containing StyledText X, StyledText Y], Y is
     * returned, not X.
     */
    public static StyledText findStyledText(Control control) {
        if (control instanceof StyledText) {
            return (StyledText) control;
        }

        if (!(control instanceof Composite)) {
            return null;
        }

        Composite composite = (Composite) control;

        Control[] children = composite.getChildren();
        for (int i = 0; i < children.length; i++) {
            Control c = children[i];
            if (c instanceof StyledText) {
                return (StyledText) c;
            }
        }

        for (int i = 0; i < children.length; i++) {
            StyledText st = findStyledText(children[i]);
            if (st != null) {
                return st;
            }
        }

        return null;
    }

    public static ISourceViewer getSourceViewer(AbstractTextEditor editor) {
        try {
            // The method is looked up on AbstractTextEditor itself and made accessible, since it
            // is not public; any failure prints the stack trace and yields null.
            Method m = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer"); //$NON-NLS-1$
            m.setAccessible(true);
            return (ISourceViewer) m.invoke(editor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get the IFindReplaceTarget adapter for the current editor
     * 
     * @param textEditor
     * @return
     */
    public static IFindReplaceTarget getIFindReplaceTarget(AbstractTextEditor textEditor) {
        return textEditor.getAdapter(IFindReplaceTarget.class);
    }

    /**
     * get the current document
     * 
     * @param textEditor
     * @return
     */
    public static IDocument getDocumnet(AbstractTextEditor textEditor) {
        // A null editor gives null; otherwise the document comes from the editor's document
        // provider for its current input.
        return textEditor != null ? textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput()) : null;
    }

    /**
     * Obtain the editor composite
     * 
     * @param textEditor
     * @return
     */
    public static Composite getEditorComposite(IEditorPart textEditor) {
        // The editor's Control adapter is the starting point; without one, no composite can be
        // found.
        Control ctrl = textEditor.getAdapter(Control.class);
        if (ctrl == null) {
            return null;
        }
        // Assumes the control has both a parent and a grandparent; the grandparent is returned.
        return ctrl.getParent().getParent();
    }

    /**
     * Only static members, so instances are prevented.
     */
    private TextEditorUtil() {
    }
}
