/*
 * Supplies the search phrase from editor text on non-auto searches when no phrase exists yet. It
 * prefers the selected text. For an empty selection in a text editor it uses the text of an
 * annotation starting at the caret, and failing that the whole caret line. Whatever is found is
 * cut at the first newline, trimmed, and turned into null if empty. getDocumentProvider supplies
 * the document and annotation model, and only text editors have one.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class SearchPhraseGenericTextSelectionCalculator extends SinglePropertyContextCalculator
{

    public SearchPhraseGenericTextSelectionCalculator()
    {
        super("search-phrase");
    }

    @Override
    protected Object calculateValue(IDevSearchContext context)
    {
    	if (context.isAutoSearch()) {
    		return null;
    	}
        if (context.getSearchPhrase() != null)
        {
            return null;
        }
        
        String result = null;
        if (context.getSelection() instanceof ITextSelection)
        {
            TextSelection textSelection = (TextSelection) context.getSelection();
            result = textSelection.getText();
            
            // An empty selection is a plain caret position, and its offset and start line drive
            // the fallbacks below.
            if(result == null || result.isEmpty())
            {
                if (context.getPart() instanceof IEditorPart) 
                {
                    IEditorPart editor = (IEditorPart) context.getPart();
                    IDocumentProvider docProvider = getDocumentProvider(editor);
                    IAnnotationModel model;
                    if(docProvider != null)
                    {
                        try {
                            IDocument document = docProvider.getDocument(editor.getEditorInput());
                            model = docProvider.getAnnotationModel(editor.getEditorInput());
                            Iterator<Annotation> iterator = model.getAnnotationIterator();
                            Annotation annotation;
                            int offset = textSelection.getOffset();
                            int Annotationoffset;
                            // use the text of an annotation starting at the caret
                            while (iterator.hasNext()) {
                                annotation = iterator.next();
                                if (annotation==null) {
                                    continue;
                                }
                                Position pos = model.getPosition(annotation);
                                Annotationoffset = pos.getOffset();
                                // The loop does not stop at a match, so if several annotations
                                // start at the caret, the last one iterated wins.
                                if(Annotationoffset <= offset && Annotationoffset >= offset)
                                {
                                    result = annotation.getText();
                                }
                            }
                            // otherwise fall back to the caret's line
                            if (result==null || result.isEmpty())
                            {
                                // getLineLength includes the line delimiter, so the line text can
                                // end in a newline that the trimming below removes. A
                                // BadLocationException from these lookups is ignored, and result
                                // keeps its empty value, which becomes null below.
                                int textSelectionstartLine = textSelection.getStartLine();
                                int lineOffsetStart = document.getLineOffset(textSelectionstartLine);
                                int lineOffsetEnd = lineOffsetStart + document.getLineLength(textSelectionstartLine);
                                result = document.get(lineOffsetStart, lineOffsetEnd - lineOffsetStart);
                            }
                        } catch (BadLocationException e) {}
                    }
                }
            }
        }
        if(result != null)
        {
            // Example: caret line "  foo();\r\n" is cut to "  foo();\r" and trimmed to "foo();". A
            // selection spanning lines keeps only its first line, and whitespace-only text gives
            // null.
            if(result.contains("\n"))
            {
                result = result.substring(0, result.indexOf("\n"));
            }
            result = result.trim();
            if(result.isEmpty())
            {
                result = null;
            }
        }

        return result;
    }
    /**
     * Only ITextEditor exposes a document provider. Other editor parts get null, so the annotation
     * and line fallbacks are skipped and an empty selection yields null.
     */
    private IDocumentProvider getDocumentProvider(IEditorPart editor) {
        if(editor instanceof ITextEditor) {
            return ((ITextEditor)editor).getDocumentProvider();
        }
        return null;
    }

}
