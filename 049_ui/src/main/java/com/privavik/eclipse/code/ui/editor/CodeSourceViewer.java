/*
 * Projection viewer over a CodeDocument that sends paste, delete and shift-right to the editor's
 * events queue, where they run as document operations in order with the other queued events. While
 * the widget verifies an edit, a flag on the document blocks selection updates. After each change
 * of text presentation, the changed extent is redrawn, and if a core flag is set the coloring is
 * dumped to temporary HTML files for debugging. getDocument casts the model to CodeDocument, so
 * only CodeDocument instances may be set.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.model.LineToken;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;
import com.google.common.html.HtmlEscapers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentAdapter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CodeSourceViewer extends ProjectionViewer {

    private CodeEditor editor;

    public CodeSourceViewer(Composite parent, IVerticalRuler verticalRuler,
	    IOverviewRuler overviewRuler, boolean showAnnotationsOverview,
	    int styles, CodeEditor editor) {
	super(parent, verticalRuler, overviewRuler, showAnnotationsOverview,
		styles);
	this.editor = editor;
    }

    @Override
    public void setDocument(IDocument document) {
	super.setDocument(document);
    }

    @Override
    protected IDocumentAdapter createDocumentAdapter() {
	// The document adapter is built around the File that the editor exposes through its adapter
	// lookup.
	return new CodeDocumentAdapter(editor.getAdapter(File.class));
    }

    @Override
    public void doOperation(int operation) {
	switch (operation) {
	case PASTE:
	    editor
		    .getEventsQueue()
		    .executeInOrder(
			    "com.privavik.eclipse.code.ui.editor.CodeSourceViewer.doOperation.PASTE",
			    () -> {
				TextTransfer plainTextTransfer = TextTransfer
					.getInstance();
				// The clipboard is read inside the queued task, so its contents are taken when the
				// task runs, not when the command is issued; the finally block disposes of the
				// native clipboard even if reading fails.
				Clipboard clipboard = new Clipboard(
					getTextWidget().getDisplay());
				String contents;
				try {
				    contents = (String) clipboard.getContents(
					    plainTextTransfer, DND.CLIPBOARD);
				} finally {
				    clipboard.dispose();
				}
				// contents can be null when the clipboard holds no plain text, and it is passed to
				// paste as it is.
				CodeService.getService().paste(getDocument(),
					contents);

			    });
	    break;
	case DELETE:
	    editor.getEventsQueue()
		    .executeInOrder(
			    "com.privavik.eclipse.code.ui.editor.CodeSourceViewer.doOperation.DELETE",
			    () -> {
				getDocument().deleteRight();
			    });
	    break;
	case SHIFT_RIGHT:
	    editor.getEventsQueue()
		    .executeInOrder(
			    "com.privavik.eclipse.code.ui.editor.CodeSourceViewer.doOperation.SHIFT_RIGHT",
			    () -> {
				getDocument().tab();
			    });
	    break;
	case CONTENTASSIST_PROPOSALS:
	    // Content assist skips the events queue and runs straight away on the editor.
	    editor.showContentAssist(getDocument());
	    break;
	// The raw command value is compared directly, and the command is only logged, never run.
	case 16777226: // toggle block selection
	    CodeUI.debug("TOGGLE_BLOCKSELECTION was ignored");
	    break;
	case SELECT_ALL:
	    super.doOperation(operation);
	    // Selecting all changes the selection through the widget, so the editor is told afterwards
	    // in order to update its cursor and selection state.
	    editor.cursorAndSelectionChanged();
	    break;
	default:
	    super.doOperation(operation);
	}
    }

    @Override
    public CodeDocument getDocument() {
	// Throws ClassCastException if the viewer holds any document other than a CodeDocument.
	return (CodeDocument) super.getDocument();
    }

    /**
     * Rewrite target that groups edits through the viewer's undo manager when one is installed and
     * does nothing when it is absent.
     */
    class CodeRewriteTarget implements IRewriteTarget {

	@Override
	public void beginCompoundChange() {
	    if (fUndoManager != null)
		fUndoManager.beginCompoundChange();
	}

	@Override
	public void endCompoundChange() {
	    if (fUndoManager != null)
		fUndoManager.endCompoundChange();
	}

	@Override
	public IDocument getDocument() {
	    return CodeSourceViewer.this.getDocument();
	}

	@Override
	public void setRedraw(boolean redraw) {
	    // Redraw has to run on the UI thread; from a thread without a Display, syncExec blocks
	    // until the default display has run it.
	    if (Display.getCurrent() != null) {
		CodeSourceViewer.this.setRedraw(redraw);
	    } else {
		Display.getDefault().syncExec(
			() -> CodeSourceViewer.this.setRedraw(redraw));
	    }
	}
    }

    private IRewriteTarget fRewriteTarget;

    public IRewriteTarget getRewriteTarget() {
	// Created lazily and then reused, so every caller gets the same instance.
	if (fRewriteTarget == null)
	    fRewriteTarget = new CodeRewriteTarget();
	return fRewriteTarget;
    }

    @Override
    public void changeTextPresentation(TextPresentation presentation,
	    boolean controlRedraw) {
	super.changeTextPresentation(presentation, controlRedraw);
	// The dump runs after the superclass has applied the presentation, so the widget's style
	// ranges already reflect it.
	savePresentationToHTMLIfNeeded(presentation);
	try {
	    // The extent is in model coordinates and has to be mapped to widget coordinates before
	    // redrawing; any failure is only logged at debug level.
	    IRegion wr = modelRange2WidgetRange(presentation.getExtent());
	    getTextWidget().redrawRange(wr.getOffset(), wr.getLength(), true);
	} catch (Throwable e) {
	    CodeUI.debug("Can't redraw region (" + e.getMessage() + ")");
	}
    }

    private void savePresentationToHTMLIfNeeded(TextPresentation presentation) {
	if (!CodeCore.dumpEditorColoringToHTML())
	    return;
	try {
	    StyledText textWidget = getTextWidget();
	    IDocument doc = getDocument();
	    if (doc != null) {
		// Writes three dumps for comparison: the widget's current styles, the incoming
		// presentation's styles, and styles rebuilt from the document's line tokens, dropping
		// tokens that produce no style range.
		Optional<String> editorDesc = saveStylesToText(textWidget
			.getText(), Lists.newArrayList(textWidget
			.getStyleRanges()), "editor");
		Optional<String> presentationDesc = saveStylesToText(
			textWidget.getText(), Lists
				.newArrayList(() -> presentation
					.getAllStyleRangeIterator()),
			"presentation");
		Optional<String> tokenDesc = saveStylesToText(doc.get(),
			Lists.newArrayList(Iterables.filter(Iterables
				.transform(Iterables.concat(getDocument()
					.lineTokens.values()),
					(LineToken lt) -> editor.getSyntaxHighlighter()
						.createStyleRange(doc,
							lt.getLineNumber() - 1,
							lt)), t -> t != null)),
			"tokens");
		CodeUI.debug("=== Saved coloring to ===\n", editorDesc
			.orElse("Saving error")
			+ "\n", presentationDesc.orElse("Saving error") + "\n",
			tokenDesc.orElse("Saving error") + "\n");
	    }
	} catch (Throwable t) {
	}
    }

    /**
     * Walks the style ranges in list order and emits a plain span for each gap, a colored span for
     * each range (white text and black background when unset) and a trailing plain span; for
     * example, ranges [0,4) and [6,9) over 12 characters give styled 0..4, plain 4..6, styled 6..9
     * and plain 9..12. The HTML is written to a new temporary file, and the method returns its
     * path, or an empty Optional if writing fails.
     */
    public Optional<String> saveStylesToText(String textWidget,
	    List<StyleRange> presentationSR, String filePrefix) {
	List<String> output = Lists.newArrayList();
	int curr = 0;
	RangeSet<Integer> numberRangeSet = TreeRangeSet.create();
	for (StyleRange s : presentationSR) {
	    int start = s.start;
	    int len = s.length;
	    Range<Integer> currRange = Range
		    .<Integer> closedOpen(start, start + len);

	    numberRangeSet.add(currRange);
	    // Gaps are only emitted going forward, so the output is contiguous only when the ranges
	    // are sorted and do not overlap.
	    if (curr < start) {
		output.add(textPartToHtml(textWidget, curr, start - curr,
			null, null));
	    }
	    if (len > 0)
		output.add(textPartToHtml(textWidget, start, len, Optional
			.ofNullable(s.foreground).orElse(
				Display.getDefault().getSystemColor(
					SWT.COLOR_WHITE)), Optional.ofNullable(
			s.background).orElse(
			Display.getDefault().getSystemColor(SWT.COLOR_BLACK))));
	    // The cursor moves to the end of the current range, and the next gap is measured from
	    // there.
	    curr = start + len;
	}
	if (curr < textWidget.length()) {
	    output.add(textPartToHtml(textWidget, curr, textWidget.length()
		    - curr, null, null));
	}
	String res = "<html><body style='background-color: black; font-family:monospace'>\n"
		+ Joiner.on("").join(output) + "\n</body></html>";
	Optional<String> result;
	try {
	    Path path = Files.createTempFile(filePrefix, ".html");
	    Files.write(path, res.getBytes(Charsets.UTF_8));

	    result = Optional.ofNullable(path.toString());
	} catch (IOException e) {
	    e.printStackTrace();
	    result = Optional.empty();
	}
	return result;
    }

    /**
     * Builds one span with its range in a data attribute, a white border for unstyled text or a
     * bluish border for styled text, and colors written as hex (RGB 255,0,16 becomes #ff0010). The
     * text is HTML-escaped, spaces become non-breaking spaces, and line breaks become br tags; on
     * IllegalArgumentException the method returns an empty string.
     */
    private static String textPartToHtml(String textWidget, int start, int len,
	    Color fore, Color back) {
	try {
	    ImmutableMap.Builder<String, String> builder = ImmutableMap
		    .builder();
	    if (fore == null && back == null) {
		builder.put("border", "1px solid white");
	    } else {
		builder.put("border", "1px solid #44A");
	    }
	    if (fore != null)
		builder.put("color", "#"
			+ String.format("%02x%02x%02x", fore.getRed(), fore
				.getGreen(), fore.getBlue()));
	    if (back != null)
		builder.put("background-color", "#"
			+ String.format("%02x%02x%02x", back.getRed(), back
				.getGreen(), back.getBlue()));
	    return "<span " + " data-range='" + start + ":" + (start + len)
		    + "'" + " style='"
		    + Joiner.on(";").withKeyValueSeparator(": ").join(
			    builder.build()) + "'>"
		    + HtmlEscapers.htmlEscaper().escape(
			    textWidget.substring(start, start + len)).replaceAll(
			    " ", "&nbsp;").replaceAll("\r\n", "<br/>")
			    .replaceAll("\n", "<br/>") + "</span>";
	} catch (IllegalArgumentException e) {
	    CodeUI.debug("ERROR:::", e.getMessage(), start, len);
	}
	return "";
    }

    @Override
    protected void handleVerifyEvent(VerifyEvent e) {
	try {
	    // The flag stays set for the whole verify handling, and the finally block clears it even
	    // if the superclass throws.
	    getDocument().ignoreCodeEdit = true;
	    super.handleVerifyEvent(e);
	} finally {
	    getDocument().ignoreCodeEdit = false;
	}
    }

    // ignore selection changes during a verify event and the (-1, -1) range
    @Override
    public void setSelectedRange(int selectionOffset, int selectionLength) {
	if (getDocument().ignoreCodeEdit)
	    return;
	if (selectionOffset == -1 && selectionLength == -1)
	    return;
	super.setSelectedRange(selectionOffset, selectionLength);
    }
}
