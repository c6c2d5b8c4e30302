/*
 * Shared base for participants that handle the open-file command: it splits the command data into
 * a workspace path and an optional cursor hint, and turns that hint into a document offset. A hint
 * after "##" is a text snippet searched for in the document, and a hint after a single "#" is a
 * 1-based line number. calculateOffset tries the snippet first and falls back to the line number.
 * The editor helpers find the text editor for a file that is already open on the active page.
 */
package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.tutorial.core.participants.AbstractCommandTutorialParticipant;
import com.privavik.eclipse.tutorial.ui.TutorialUI;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public abstract class AbstractOpenFileEditorParticipant extends
    AbstractCommandTutorialParticipant {

    // ====================================================================================================
    // Declared constants
    // ====================================================================================================

    private static final String STRING_CTX_MARKER = "##";

    // ====================================================================================================
    // Constructors
    // ====================================================================================================

    public AbstractOpenFileEditorParticipant(int importance) {
        // command is open-file:<path-to-file>
        super(importance, "open-file");
    }

    // ====================================================================================================
    // Protected methods
    // ====================================================================================================

    protected int calculateOffset(String data, ITextEditor editor,
                                  IDocument document)
        throws BadLocationException {
        // The snippet lookup wins, and the line number is used only when it returns -1, as for
        // "index.html#10", which has no "##".
        int offset = getOffset(data, document);
        if (offset < 0) {
            int line = getLinePosition(data);
            if (line > 0) {
                offset = document.getLineOffset(line - 1);
                int lineLength = document.getLineLength(line - 1);
                if (lineLength > 0) {
                    String content = document.get(offset, lineLength);
                    // Moves to the first non-blank character, or stops at the line break of a
                    // blank line; for "    <div>" the offset is the line start plus 4. A
                    // whitespace-only last line with no break keeps the line start.
                    for (int i = 0; i < content.length(); i++) {
                        if (!Character.isWhitespace(content.charAt(i))
                            || isEOL(content.charAt(i))) {
                            offset += i;
                            break;
                        }
                    }
                }
            }
        }
        return offset;
    }

    protected int getOffset(String data, IDocument document) {
        // Only the text after the last "##" is the snippet, and '+' then stands for a space, so
        // "a##margin+block" searches for "margin block".
        int idx = data.lastIndexOf(STRING_CTX_MARKER);
        if (idx >= 0 && idx < data.length() - 1) {
            String contextStr = data.substring(idx + STRING_CTX_MARKER.length())
                .trim();
            contextStr = contextStr.replace('+', ' ');

            // Only the first occurrence in the document counts; when the snippet is absent
            // contextIdx is -1, both loops are skipped and -1 is returned.
            int contextIdx = document.get().indexOf(contextStr);
            int pos = contextIdx;
            try {
                // Walks back to the line break before the match (or to 0), then forward over
                // whitespace without passing the match. For "a\n  foo" and snippet "foo" the match
                // is 4, the back walk stops at the '\n' at 1, and the forward walk skips it and
                // two spaces, landing on 4.
                while (pos > 0 && !isEOL(document.getChar(pos))) {
                    pos--;
                }
                if (pos >= 0) {
                    while (pos < contextIdx
                        && Character.isWhitespace(document.getChar(pos))) {
                        pos++;
                    }
                }
                contextIdx = pos;
            } catch (BadLocationException e) {
                TutorialUI.getDefault()
                    .log(e);
                // After logging, the raw match index is returned, not the line start.
                return contextIdx;
            }
            return contextIdx;
        }
        return -1;
    }

    protected boolean isEOL(char c) {
        if (c == '\n' || c == '\r') {
            return true;
        }
        return false;
    }

    protected int getLinePosition(String data) {
        // Uses the last '#', so "index.html#10" gives 10, while a non-numeric tail such as a "##"
        // snippet gives -1.
        int idx = data.lastIndexOf('#');
        if (idx >= 0) {
            String lineStr = data.substring(idx + 1)
                .trim();
            if (!lineStr.isEmpty()) {
                try {
                    return Integer.parseInt(lineStr);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return -1;
    }

    protected String removeLineMeta(String file) {
        // Checks "##" before '#', so "index.html##foo" and "index.html#10" both become
        // "index.html".
        int idx = file.lastIndexOf(STRING_CTX_MARKER);
        if (idx >= 0) {
            return file.substring(0, idx);
        }

        idx = file.lastIndexOf('#');
        if (idx >= 0) {
            return file.substring(0, idx);
        }
        return file;
    }

    protected ITextEditor getExistingEditor(IFile workspaceFile)
        throws PartInitException {
        IWorkbenchPage page = getActiveWorkbenchPage();
        // Looks only in the active page, and activates a found editor before unwrapping it to its
        // text editor.
        IEditorPart editor = page.findEditor(new FileEditorInput(workspaceFile));
        if (editor != null) {
            page.activate(editor);
        }
        return getEditor(editor);
    }

    protected ITextEditor getEditor(IEditorPart editor) {
        // Searches the nested editors of a multi-page editor from last to first and returns the
        // last one that is a text editor. Otherwise the part itself is returned when it is a text
        // editor, and anything else, including null, yields null.
        if (editor instanceof MultiPageEditorPart) {
            MultiPageEditorPart multiPageEditor = (MultiPageEditorPart) editor;
            IEditorPart[] editors = multiPageEditor.findEditors(editor.getEditorInput());
            for (int i = editors.length - 1; i >= 0; i--) {
                if (editors[i] instanceof ITextEditor) {
                    return (ITextEditor) editors[i];
                }
            }
        }
        return (editor instanceof ITextEditor ? (ITextEditor) editor : null);
    }

    /**
     * Returns null when there is no workbench or no active window.
     */
    protected IWorkbenchPage getActiveWorkbenchPage() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench != null) {
            IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
            if (activeWindow != null) {
                return activeWindow.getActivePage();
            }
        }
        return null;
    }

}
