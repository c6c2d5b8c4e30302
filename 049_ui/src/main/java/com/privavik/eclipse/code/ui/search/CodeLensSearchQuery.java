/*
 * Turns a ready-made list of code references into Eclipse file-search matches that the standard
 * search view can show. run goes through each reference and gets its target document, either from
 * an open CodeEditor or from a file buffer, connecting the buffer for that one reference when none
 * exists. It converts the reference's line and column range into document offsets and adds a
 * FileMatch with the cleaned line text to one lazily created CodeLensSearchResult. The word given
 * to the constructor becomes the search string, which getEndOffset uses to widen empty ranges.
 */
package com.privavik.eclipse.code.ui.search;

import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.core.engine.model.WordAtPosition;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.internal.ui.text.FileMatch;
import org.eclipse.search.internal.ui.text.FileSearchQuery;
import org.eclipse.search.internal.ui.text.LineElement;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

/**
 * Search query for CodeLens references.
 */
@SuppressWarnings("restriction")
public class CodeLensSearchQuery extends FileSearchQuery {

    /**
     * Used as the search text when no word is given; getEndOffset treats it like an empty word, so
     * empty ranges are never widened for it.
     */
    private static final String DEFAULT_SEARCH_STRING = "codelenssearch";

    /**
     * Read only by getLabel.
     */
    private IFile file;
    private List<CodeReference> references;

    /**
     * Created on the first getSearchResult call and reused after that, so run and the search view
     * share one result.
     */
    private ISearchResult result;

    /**
     * The workspace scope with pattern "*" and both false flags only satisfy the superclass; run
     * does not call the inherited search, so matches come only from the references.
     */
    public CodeLensSearchQuery(IFile file, WordAtPosition word,
            List<CodeReference> references) {
        super(
                word != null ? word.getWord()
                        : DEFAULT_SEARCH_STRING, //$NON-NLS-1$
                false,
                false,
                FileTextSearchScope.newWorkspaceScope(new String[] { "*" }, //$NON-NLS-1$
                        false));
        this.file = file;
        this.references = references;
    }

    @Override
    public IStatus run(IProgressMonitor monitor)
            throws OperationCanceledException {
        // This cast depends on getSearchResult, which always creates a CodeLensSearchResult.
        CodeLensSearchResult searchResult = (CodeLensSearchResult) getSearchResult();
        for (CodeReference next : references) {
            // Set only when this iteration connected a buffer itself, so the finally block
            // disconnects exactly the buffers this loop opened.
            boolean connected = false;
            try {
                IFile targetResource = next.getTargetResource();
                IEditorPart[] editorArr = new IEditorPart[1];
                // The editor lookup runs on the UI thread through syncExec, and the one-element
                // array carries its result out of the lambda.
                Display.getDefault().syncExec(
                        () -> editorArr[0] = CodeUIUtil
                                .getEditorForFile(targetResource));
                IEditorPart editor = editorArr[0];
                IDocument doc = null;
                if (editor != null && editor instanceof CodeEditor) {
                    doc = (IDocument) editor.getAdapter(CodeDocument.class);
                }
                if (doc == null) {
                    ITextFileBuffer textFileBuffer = FileBuffers
                            .getTextFileBufferManager().getTextFileBuffer(
                                    targetResource.getFullPath(),
                                    LocationKind.IFILE);
                    // When no buffer exists, connect creates one; if it is still null the
                    // reference is skipped, and finally still disconnects because connected is
                    // already true.
                    if (textFileBuffer == null) {
                        //if there is no text buffer, we will force the file to be opened
                        FileBuffers.getTextFileBufferManager().connect(
                                targetResource.getFullPath(),
                                LocationKind.IFILE, new NullProgressMonitor());
                        connected = true;
                        textFileBuffer = FileBuffers.getTextFileBufferManager()
                                .getTextFileBuffer(targetResource.getFullPath(),
                                        LocationKind.IFILE);
                        if (textFileBuffer == null) {
                            continue;
                        }
                    }
                    doc = textFileBuffer.getDocument();
                }
                try {
                    int startLineNumber = next.getTargetRange()
                            .getStartLineNumber();
                    int lineOffset = doc.getLineOffset(startLineNumber);
                    // This includes the line delimiter, which getContents turns into spaces.
                    int lineEnd = doc.getLineOffset(startLineNumber)
                            + doc.getLineLength(startLineNumber);
                    int offset = doc.getLineOffset(startLineNumber)
                            + next.getTargetRange().getStartColumn();
                    // The match length is endOffset - offset, so an empty range that is not
                    // widened gives a zero-length match.
                    int endOffset = getEndOffset(next, doc, offset);
                    FileMatch match = new FileMatch(targetResource, offset,
                            endOffset - offset,
                            new LineElement(targetResource,
                                    next.getTargetRange().getStartLineNumber()
                                            + 1,
                                    lineOffset,
                                    getContents(doc, lineOffset, lineEnd)));
                    // A BadLocationException skips only the current reference.
                    searchResult.addMatch(match);
                } catch (BadLocationException e) {
                    // references outside the document are skipped
                }
            } catch (Throwable t) {
                // Any other failure is logged, and the loop moves on to the next reference.
                CodeUI.getDefault().log(t);
            } finally {
                if (connected) {
                    try {
                        // This balances the earlier connect.
                        FileBuffers.getTextFileBufferManager().disconnect(
                                next.getTargetResource().getFullPath(),
                                LocationKind.IFILE, new NullProgressMonitor());
                    } catch (Throwable t) {
                        CodeUI.getDefault().log(t);
                    }
                }
            }
        }
        // Returns OK even when every reference was skipped or failed.
        return Status.OK_STATUS;
    }

    protected int getEndOffset(CodeReference reference, IDocument doc,
            int startOffset) throws BadLocationException {
        Range targetRange = reference.getTargetRange();
        int endOffset = doc.getLineOffset(targetRange.getEndLineNumber())
                + targetRange.getEndColumn();
        // An empty range is widened only if a real word is given, the text at the start equals it,
        // and the document extends to the new end. Example: for "foo" at 104, the end becomes
        // 107.
        if (startOffset == endOffset) {
            String searchString = getSearchString();
            int length = !StringUtils.isEmpty(searchString)
                    && !DEFAULT_SEARCH_STRING.equals(searchString)
                            ? searchString.length()
                            : 0;
            if (length > 0 && doc.getLength() >= endOffset + length
                    && searchString.equals(doc.get(startOffset, length))) {
                endOffset += length;
            }
        }
        return endOffset;

    }

    /**
     * Copies the characters in [start, end) and replaces whitespace and control characters with
     * one space each. The length stays the same, so tabs and line delimiters become spaces and
     * match positions within the line text still line up.
     */
    private String getContents(IDocument document, int start, int end)
            throws BadLocationException {
        StringBuilder buf = new StringBuilder();
        for (int i = start; i < end; i++) {
            char ch = document.getChar(i);
            if (!Character.isWhitespace(ch) && !Character.isISOControl(ch))
                buf.append(ch);
            else
                buf.append(' ');
        }
        return buf.toString();
    }

    @Override
    public String getLabel() {
        // The label names the file passed to the constructor, not the targets of the references.
        return MessageFormat.format("References on {0}", file.getName());
    }

    @Override
    public boolean canRerun() {
        // Rerun is off because the query has no search of its own to repeat, only its fixed
        // reference list.
        return false;
    }

    @Override
    public boolean canRunInBackground() {
        // Returning false tells the search framework to run the query in the foreground.
        return false;
    }

    @Override
    public ISearchResult getSearchResult() {
        if (result == null)
            result = new CodeLensSearchResult(this);
        return result;
    }
}
