/* Stand-in for Eclipse Sapphire's XML editor support (org.eclipse.sapphire.ui.swt.xml.editor), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.ui.swt.xml.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.ui.SapphireEditor;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * The XML store of a model edited in a source page: the DOM of the source page's text. Model
 * changes are written back into the source page's document (save), and the DOM is parsed again
 * when the text was edited in the source page (reload).
 */
public class XmlEditorResourceStore extends XmlResourceStore {
    private final SapphireEditor editor;
    private final StructuredTextEditor sourceEditor;
    private String parsedText;

    public XmlEditorResourceStore(SapphireEditor editor, StructuredTextEditor sourceEditor) {
        this.editor = editor;
        this.sourceEditor = sourceEditor;
        IDocument document = document();
        parsedText = document == null ? null : document.get();
        parse(parsedText);
    }

    private IDocument document() {
        return sourceEditor.getDocumentProvider().getDocument(sourceEditor.getEditorInput());
    }

    public SapphireEditor getEditor() { return editor; }

    public StructuredTextEditor getXmlEditor() { return sourceEditor; }

    /** Writes the DOM into the source page's document, replacing only the text that differs. */
    @Override
    public void save() {
        IDocument document = document();
        if (document == null) return;
        String old = document.get();
        String text = serialize(old.trim().isEmpty() ? null : old);
        int start = 0;
        int max = Math.min(old.length(), text.length());
        while (start < max && old.charAt(start) == text.charAt(start)) start++;
        int endOld = old.length(), endNew = text.length();
        while (endOld > start && endNew > start && old.charAt(endOld - 1) == text.charAt(endNew - 1)) {
            endOld--;
            endNew--;
        }
        try {
            if (endOld > start || endNew > start) document.replace(start, endOld - start, text.substring(start, endNew));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        parsedText = document.get();
    }

    /** Parses the source page's text again when it changed since the DOM was made; true when it did. */
    @Override
    public boolean reload() {
        IDocument document = document();
        String text = document == null ? null : document.get();
        if (text == null || text.equals(parsedText)) return false;
        parse(text);
        parsedText = text;
        return true;
    }
}
