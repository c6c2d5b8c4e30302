/*
 * Formats the JavaScript inside a region of a structured web document with the JSDT code
 * formatter. formatterStarts queues the partition and document for each call, records the
 * selection, decides once per formatting context whether formatting is allowed, and supplies
 * formatter options if the context has none. format then takes the queued entries in first-in
 * first-out order, clips the selection to the script region, hides HTML comment markers behind JS
 * comments, formats, merges the result into one replacement, restores the markers, adds the base
 * indent and writes the result back. formatterStops drops whatever remains queued.
 */
package com.privavik.eclipse.javascript.tern.web.ui;

import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.TernBridge;

import java.util.LinkedList;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.formatter.ContextBasedFormattingStrategy;
import org.eclipse.jface.text.formatter.FormattingContextProperties;
import org.eclipse.jface.text.formatter.IFormattingContext;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.internal.corext.util.CodeFormatterUtil;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;

public class JsWebFormattingStrategy extends ContextBasedFormattingStrategy  {

    /**
     * Caches TernBridge.canFormat in the context, so every partition formatted with the same
     * context shares one decision.
     */
    private static String CONTEXT_PROP_ALLOW_FORMATTING = "jsjet-allow-formatting"; //$NON-NLS-1$

    /**
     * Documents queued by formatterStarts in parallel with fPartitions; format removes one entry
     * from each queue on every call.
     */
    private final LinkedList fDocuments = new LinkedList();

    private final LinkedList fPartitions = new LinkedList();

    /**
     * Only the latest selection is kept, since each formatterStarts overwrites it.
     */
    private IRegion fSelection;

    private Boolean allowFormatting;

    @Override
    public void format() {

        // The superclass advances to this partition's preferences, which getPreferences later
        // passes to the formatter.
        super.format();

        // removeFirst throws if format runs without a matching formatterStarts.
        IStructuredDocument document = (IStructuredDocument) fDocuments
                .removeFirst();
        TypedPosition partition = (TypedPosition) fPartitions.removeFirst();

        // allowFormatting is unboxed here and is non-null once formatterStarts has run.
        if (document != null && allowFormatting) {
            try {
                // The structured region that contains the partition's start is treated as the
                // script block.
                IStructuredDocumentRegion scriptSsRegion = document
                        .getRegionAtCharacterOffset(partition.getOffset());
                IRegion scriptRegion = new Region(
                        scriptSsRegion.getStartOffset(),
                        scriptSsRegion.getLength());
                // Clipping example: a selection of 0..500 over a script at 100..300 becomes
                // 100..300.
                int start = fSelection.getOffset();
                int end = fSelection.getOffset() + fSelection.getLength();

                if (start < scriptRegion.getOffset())
                    start = scriptRegion.getOffset();
                if (end > (scriptRegion.getOffset()
                        + scriptRegion.getLength()))
                    end = scriptRegion.getOffset() + scriptRegion.getLength();

                // A selection entirely outside the script, for example 0..50 for a script at
                // 100..300, gives start 100 > end 50, so nothing is formatted.
                if (start > end)
                    return;

                IRegion formattingRegion = new Region(start, end - start);

                String indent = ""; //$NON-NLS-1$
                // The base indent is the leading whitespace of the line where the preceding region
                // starts; without one the indent stays empty.
                if (scriptSsRegion != null
                        && scriptSsRegion.getPrevious() != null) {
                    try {
                        int startLine = document.getLineOfOffset(
                                scriptSsRegion.getPrevious().getStartOffset());
                        indent = getIndentOfLine(document, startLine);
                    } catch (BadLocationException e) {
                        JSPlugin.getDefault().log(
                                "Could not calculate starting indent of the script region, using 0", //$NON-NLS-1$
                                e);
                    }
                }

                String lineDelim = TextUtilities
                        .getDefaultLineDelimiter(document);

                // Only the script text is formatted, so offsets passed below are relative to it.
                String text = document.get(scriptRegion.getOffset(),
                        scriptRegion.getLength());
                // HTML comment markers inside the script are turned into JS
                // comments for formatting and restored afterwards
                text = text.replace("<!--", "/*\u2345%"); //$NON-NLS-1$ //$NON-NLS-2$
                text = text.replace("-->", "\u2345*/"); //$NON-NLS-1$ //$NON-NLS-2$
                // The offset is shifted into the extracted text; for example, a formatting region
                // at 150 in a script starting at 100 gives 50.
                TextEdit edit = CodeFormatterUtil.format2(
                        8, text,
                        formattingRegion.getOffset() - scriptRegion.getOffset(),
                        formattingRegion.getLength(), 1, lineDelim,
                        getPreferences());
                if (edit != null) {
                    // the formatter may wrap the replace edit in a multi edit
                    if (edit instanceof MultiTextEdit) {
                        // No children means the code is already formatted.
                        if (!edit.hasChildren())
                            return;
                        // All child edits are merged into one replace edit over the covered range.
                        int editOffset = edit.getOffset();
                        // The covered range is 10..40 if the edit spans offset 10 with length 30.
                        // If formatting grows the text by 6 characters, the replacement is
                        // formatted 10..46.
                        int editLength = edit.getLength();
                        IDocument formatted = new Document(text);
                        edit.apply(formatted);
                        edit = new ReplaceEdit(editOffset, editLength,
                                formatted.get(editOffset, editLength
                                        + formatted.getLength() - text.length()));
                    }
                    // all right, we have formatted script region, ready to
                    // insert back to the document
                    text = ((ReplaceEdit) edit).getText();
                    text = text.replace("/*\u2345%", "<!--"); //$NON-NLS-1$ //$NON-NLS-2$
                    text = text.replace("\u2345*/", "-->"); //$NON-NLS-1$ //$NON-NLS-2$
                    // The indent is also placed at the start when the character before the edit in
                    // the document is a newline, meaning the edit begins a line.
                    text = addBaseIndent(text,
                            indent, document.getChar(scriptRegion.getOffset()
                                    + edit.getOffset() - 1) == '\n');
                    // Moves the edit back into document coordinates by adding the script region's
                    // offset.
                    edit = new ReplaceEdit(
                            scriptRegion.getOffset() + edit.getOffset(),
                            edit.getLength(), text);
                    edit.apply(document);
                }
            } catch (BadLocationException ex) {
                JSPlugin.getDefault().log(ex);
            }
        }
    }

    /**
     * Appends the indent after every newline, and first as well when asked. For example, with
     * indent two spaces, "a\nb" becomes "a\n  b", and "a\n" becomes "a\n  " because a trailing
     * newline still gets the indent.
     */
    private String addBaseIndent(String text, String indent,
            boolean insertAtStart) {
        StringBuilder sb = new StringBuilder();
        if (insertAtStart) {
            sb.append(indent);
        }
        int lastStart = 0;
        int index = -1;
        while ((index = text.indexOf('\n', index + 1)) >= 0) {
            sb.append(text.substring(lastStart, index + 1));
            lastStart = index + 1;
            sb.append(indent);
        }
        // also add last element
        if (lastStart < text.length()) {
            sb.append(text.substring(lastStart, text.length()));
        }
        return sb.toString();
    }

    @Override
    public void formatterStarts(IFormattingContext context) {

        // Each call adds one entry to both queues, matching one later format call.
        fPartitions
                .addLast(context.getProperty(FormattingContextProperties.CONTEXT_PARTITION));
        fDocuments.addLast(context
                .getProperty(FormattingContextProperties.CONTEXT_MEDIUM));
        fSelection = (IRegion) context
                .getProperty(FormattingContextProperties.CONTEXT_REGION);
        Map projectOptions = (Map) context.getProperty(
                FormattingContextProperties.CONTEXT_PREFERENCES);
        allowFormatting = (Boolean) context
                .getProperty(CONTEXT_PROP_ALLOW_FORMATTING);
        // The first partition computes the flag and stores it, so later partitions in the same
        // context reuse it.
        if (allowFormatting == null) {
            allowFormatting = TernBridge.canFormat();
            context.setProperty(CONTEXT_PROP_ALLOW_FORMATTING,
                    allowFormatting);
        }
        // This has to happen before super.formatterStarts, which reads the preferences property
        // into its own per-partition queue.
        if (projectOptions == null) {
            IDocument doc = (IDocument) context
                    .getProperty(FormattingContextProperties.CONTEXT_MEDIUM);
            context.setProperty(
                    FormattingContextProperties.CONTEXT_PREFERENCES,
                    getProjectOptions(doc));
        }
        super.formatterStarts(context);
    }

    @Override
    public void formatterStops() {
        super.formatterStops();
        // Clearing discards entries for partitions that were never formatted.
        fPartitions.clear();
        fDocuments.clear();
    }

    private Map getProjectOptions(IDocument baseDocument) {

        IJavaScriptProject javaProject = null;
        Map options = null;

        // Get base document project
        ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager()
                .getTextFileBuffer(baseDocument);
        if (buffer != null) {
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            IPath filePath = buffer.getLocation();
            IProject project = null;
            // The first segment of the buffer's location is used as the project name.
            if (filePath.segmentCount() > 0)
                project = root.getProject(filePath.segment(0));
            if (project != null)
                javaProject = JavaScriptCore.create(project);
        }

        // The argument true includes inherited options.
        if (javaProject != null)
            options = javaProject.getOptions(true);

        // Get global options if no project is available
        if (options == null)
            options = JavaScriptCore.getOptions();

        IEclipsePreferences preferences = InstanceScope.INSTANCE
                .getNode("org.eclipse.wst.html.core"); //$NON-NLS-1$
        IEclipsePreferences defaultPrefs = DefaultScope.INSTANCE
                .getNode("org.eclipse.wst.html.core"); //$NON-NLS-1$

        // Uses the instance value of the HTML indentation setting, then the default-scope value,
        // then "tab", so the script follows the surrounding HTML indentation.
        String indentChar = preferences.get("indentationChar", //$NON-NLS-1$
                defaultPrefs.get("indentationChar", //$NON-NLS-1$
                        "tab")); //$NON-NLS-1$
        if ("tab".equals(indentChar)) { //$NON-NLS-1$
            options.put("org.eclipse.wst.jsdt.core.formatter.tabulation.char", //$NON-NLS-1$
                    "tab"); //$NON-NLS-1$
        } else {
            options.put("org.eclipse.wst.jsdt.core.formatter.tabulation.char", //$NON-NLS-1$
                    "space"); //$NON-NLS-1$
        }

        // Falls back to the default-scope size, then 1.
        int indSize = preferences.getInt("indentationSize", //$NON-NLS-1$
                defaultPrefs.getInt("indentationSize", 1)); //$NON-NLS-1$
        options.put("org.eclipse.wst.jsdt.core.formatter.tabulation.size", //$NON-NLS-1$
                Integer.toString(indSize));

        options.put(
                "org.eclipse.wst.jsdt.core.formatter.insert_new_line_at_end_of_file_if_missing", //$NON-NLS-1$
                "true"); //$NON-NLS-1$

        return options;
    }

    /**
     * Returns the leading spaces and tabs of a line; for a line "\t  <script>" that is "\t  ". A
     * negative line gives "".
     */
    private String getIndentOfLine(IDocument d, int line)
            throws BadLocationException {
        if (line > -1) {
            int start = d.getLineOffset(line);
            // The end stops before the line's last character, which is its delimiter when one is
            // present.
            int end = start + d.getLineLength(line) - 1;
            int whiteEnd = findEndOfWhiteSpace(d, start, end);
            return d.get(start, whiteEnd - start);
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    private int findEndOfWhiteSpace(IDocument document, int offset, int end)
            throws BadLocationException {
        // Stops at the first character that is neither a space nor a tab. A line of only
        // whitespace yields end.
        while (offset < end) {
            char c = document.getChar(offset);
            if (c != ' ' && c != '\t') {
                return offset;
            }
            offset++;
        }
        return end;
    }
}
