package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.services.language.TextChange;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Formats a region of the editor's document with the edits that the file's language service
 * gives for it.
 */
public final class ContentFormatter implements IContentFormatter {

    private final TypeScriptEditor editor;

    public ContentFormatter(TypeScriptEditor editor, IPreferenceStore preferenceStore) {
        this.editor = editor;
    }

    @Override
    public void format(IDocument document, IRegion region) {
        FileLanguageService service = this.editor.getLanguageService();
        if (service == null) {
            return;
        }
        try {
            apply(document, service.getFormattingEdits(region.getOffset(), region.getOffset() + region.getLength()));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Applies the changes, which the language service lists in document order, from the last to
     * the first so that each change's span still holds.
     */
    static void apply(IDocument document, List<TextChange> changes) throws BadLocationException {
        for (int i = changes.size() - 1; i >= 0; i--) {
            TextChange change = changes.get(i);
            document.replace(change.getSpan().getStart(), change.getSpan().getLength(), change.getNewText());
        }
    }

    @Override
    public IFormattingStrategy getFormattingStrategy(String contentType) {
        return null;
    }
}
