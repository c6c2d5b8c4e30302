/*
 * Offers a go-to-definition hyperlink at the viewer's offset by asking CodeService for definitions
 * there. Only the first definition is used. getLinkRegion converts its 1-based line and column
 * range to a document region, which is wrapped in a CodeDefinitionHyperlink. No definition, a bad
 * location, or a failed or timed-out lookup yields null, meaning no link.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.engine.model.DefinitionLocation;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.ui.CodeDefinitionHyperlink;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

public class CodeHyperlinkDetector implements IHyperlinkDetector {

    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
        try {
            IDocument document = textViewer.getDocument();
            List<DefinitionLocation> selectedDefinitions = CodeService.getService().getDefinitionAtOffset(document,
                    region.getOffset());
            // Null and empty results both return null, and canShowMultipleHyperlinks is not
            // consulted, so at most one link is offered.
            if (selectedDefinitions != null && selectedDefinitions.size() > 0) {
                DefinitionLocation location = selectedDefinitions.get(0);
                IRegion linkRegion = getLinkRegion(location.getLink(), document);
                String word = location.getWord();
                return new IHyperlink[] { new CodeDefinitionHyperlink(word, location, linkRegion) };
            }
        } catch (BadLocationException e) {
            CodeUI.getDefault().log(e);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            // ignore
        }
        return null;
    }

    private IRegion getLinkRegion(Range link, IDocument document) throws BadLocationException {
        int lineOffset = document.getLineOffset(link.getStartLineNumber() - 1);
        int startOffset = lineOffset + link.getStartColumn() - 1;
        int length = link.getEndColumn() - link.getStartColumn();
        return new Region(startOffset, length);
    }
}
