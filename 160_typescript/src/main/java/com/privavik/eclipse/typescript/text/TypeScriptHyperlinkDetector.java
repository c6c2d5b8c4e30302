package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.services.language.DefinitionInfo;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

/**
 * Ctrl+click in the TypeScript editor: the name under the mouse links to its definition (the first
 * one the language service gives, unless it is in a TypeScript library file).
 */
public final class TypeScriptHyperlinkDetector extends AbstractHyperlinkDetector {

    private final TypeScriptEditor editor;

    public TypeScriptHyperlinkDetector(TypeScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
        FileLanguageService service = this.editor.getLanguageService();
        IRegion word = wordAt(textViewer.getDocument(), region.getOffset());
        if (service == null || word == null) {
            return null;
        }
        List<DefinitionInfo> definitions = service.getDefinitionAtPosition(region.getOffset());
        if (definitions.isEmpty() || LanguageEndpoint.isLibFileName(definitions.get(0).getFileName())) {
            return null;
        }
        return new IHyperlink[] { new TypeScriptDefinitionHyperlink(definitions.get(0), word) };
    }

    /** The identifier that the offset touches, or null. */
    public static IRegion wordAt(IDocument document, int offset) {
        try {
            int start = offset;
            while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1))) {
                start--;
            }
            int end = offset;
            while (end < document.getLength() && Character.isJavaIdentifierPart(document.getChar(end))) {
                end++;
            }
            return end > start ? new Region(start, end - start) : null;
        } catch (BadLocationException e) {
            return null;
        }
    }
}
