/*
 * Static helpers that find the open Eclipse editors, text editors and source viewers for a
 * workspace file, and that record a position by its surrounding text and find it again.
 * preparePositionContext and prepareRangeContext record an offset, up to 16 characters on each
 * side of it, the document length, and a length that counts CRLF as one character.
 * resolvePositionContext later fuzzy-matches the before-plus-after text in a possibly changed
 * document to recover the offset, holding the document's lock when the document offers one. The
 * service overloads forward to the editing service only if it is already available, and otherwise
 * return -1 or do nothing.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.lsp4j.Contexts;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IEditingService;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.services.custommap.CustomProjectTypeMapper;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import com.privavik.eclipse.lsp4j.PositionContext;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.Range;
import com.privavik.eclipse.lsp4j.RangeContext;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.TypeHierarchyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public final class EditorUtils {

	/**
	 * Returns the first matching editor, so one on the active page wins.
	 */
	public static final IEditorPart getPrimaryPartFor(IFile file) {
		List<IEditorReference> editors = findEditorsFor(file);
		if (!editors.isEmpty()) {
			// Off the UI thread the editor is first fetched without restoring; only if it is not
			// yet restored does syncExec block until the UI thread restores it.
			if (Display.getCurrent() == null) {
				AtomicReference<IEditorPart> part = new AtomicReference<IEditorPart>();
				part.set(editors.get(0).getEditor(false));
				if (part.get() == null) {
					Display.getDefault().syncExec(() -> part.set(editors.get(0).getEditor(true)));
				}
				return part.get();
			}
			return editors.get(0).getEditor(true);
		}
		return null;
	}

	public static final IEditorPart getPrimaryTextEditorFor(IFile file) {
		List<IEditorReference> editors = findEditorsFor(file);
		if (!editors.isEmpty()) {
			return getTextEditor(editors.get(0).getEditor(true), file).orElse(null);
		}
		return null;
	}

	/**
	 * The active page is searched first, so its editors come first in the result. Its other pages
	 * and other windows follow, with the active page skipped.
	 */
	public static final List<IEditorReference> findEditorsFor(IFile file) {

		List<IEditorReference> result = new ArrayList<>();

		IWorkbenchPage activePage = null;
		try {
			activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			findEditorOnPage(file, result, activePage);
		} catch (NullPointerException e) {
		}

		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				if (page == activePage)
					continue;

				findEditorOnPage(file, result, page);
			}
		}

		return result;
	}

	/**
	 * Tests in order: the custom project mapper, the file the part adapts to, the file the input
	 * adapts to, and finally a path input compared with the file's location. Once a part or input
	 * adapts to some file, that answer is final even if the file differs.
	 */
	private static void findEditorOnPage(IFile file, List<IEditorReference> result, IWorkbenchPage page) {
		for (IEditorReference editor : page.getEditorReferences()) {
			try {
				IEditorPart part = editor.getEditor(false);
				if (CustomProjectTypeMapper.matchesFile(part, file)) {
					result.add(editor);
					continue;
				}

				if (part != null) {
					IFile candidate = part.getAdapter(IFile.class);
					if (candidate != null) {
						if (candidate.equals(file)) {
							result.add(editor);
						}
						continue;
					}
				}

				IEditorInput input = editor.getEditorInput();
				IFile candidate = input.getAdapter(IFile.class);
				if (candidate != null) {
					if (candidate.equals(file)) {
						result.add(editor);
					}
					continue;
				}

				if (input instanceof IPathEditorInput) {
					IPath path = ((IPathEditorInput) input).getPath();
					if (path != null && path.equals(file.getLocation())) {
						result.add(editor);
						continue;
					}
				}

			} catch (Exception e) {
				// A failing editor is logged and skipped so the others are still checked.
				CodeTogetherCore.debug(e.toString());
			}
		}
	}

	public static Optional<ITextEditor> getTextEditor(IEditorPart part, IFile file) {
		if (part instanceof ITextEditor)
			return Optional.of((ITextEditor) part);

		// For a multi-page editor, the nested editors are looked up by input, with a new file
		// input used when the given file differs from the editor's own file.
		if (part instanceof MultiPageEditorPart) {
			MultiPageEditorPart multiPageEditor = (MultiPageEditorPart) part;
			IEditorInput input = part.getEditorInput();
			if (file != null && input instanceof IFileEditorInput) {
				if (!((IFileEditorInput) input).getFile().equals(file)) {
					input = new FileEditorInput(file);
				}
			}
			IEditorPart[] editors = multiPageEditor.findEditors(input);

			ITextEditor nestedEditor = null;
			for (IEditorPart nested : editors) {
				if (nested instanceof ITextEditor) {
					// Returns empty rather than guessing between nested editors; a single one is
					// returned, and none gives empty.
					if (nestedEditor != null) {
						// ambiguous: more than one nested text editor
						return Optional.empty();
					}

					nestedEditor = (ITextEditor) nested;
				}
			}

			return Optional.ofNullable(nestedEditor);
		}

		return Optional.empty();
	}

	public static Optional<SourceViewer> getSourceViewer(String uri) {
		IFile file = EclipseFileSystem.toFile(uri);

		// A null result from either lookup yields an empty Optional rather than an exception.
		IEditorPart editorPart = getPrimaryTextEditorFor(file);
		if (editorPart == null) {
			return Optional.empty();
		}

		ISourceViewer sourceViewer = EclipseEditingService.getSourceViewer(editorPart);
		if (sourceViewer == null) {
			return Optional.empty();
		}

		return Optional.of((SourceViewer) sourceViewer);
	}

	public static Optional<SourceViewerConfiguration> getSourceViewerConfiguration(String uri) {
		IFile file = EclipseFileSystem.toFile(uri);

		IEditorPart editorPart = getPrimaryTextEditorFor(file);
		if (editorPart == null) {
			return Optional.empty();
		}

		SourceViewerConfiguration sourceViewerConfiguration = EclipseEditingService
				.getSourceViewerConfiguration(editorPart);
		if (sourceViewerConfiguration == null) {
			return Optional.empty();
		}

		return Optional.of(sourceViewerConfiguration);
	}

	public static int resolvePositionContext(TextDocumentPositionParams params) {
		if (params.getPosition() == null || Contexts.getPositionContext(params) == null) {
			return -1;
		}

		// getNow(null) does not wait: if the service is not ready yet, this returns -1 at once.
		IEditingService editing = IDEClientService.getInstance().getService(IEditingService.class).getNow(null);
		if (editing == null) {
			return -1;
		}

		return editing.resolvePositionContext(params);
	}

	public static int resolvePositionContext(String uri, PositionContext context) {
		IEditingService editing = IDEClientService.getInstance().getService(IEditingService.class).getNow(null);
		if (editing == null) {
			return -1;
		}

		return editing.resolvePositionContext(uri, context);
	}

	public static void injectRangeContext(Location location) {
		// Does nothing when the service is not yet available, leaving the location unchanged.
		IEditingService editing = IDEClientService.getInstance().getService(IEditingService.class).getNow(null);
		if (editing == null) {
			return;
		}

		editing.injectRangeContext(location);
	}

	public static void injectRangeContext(String uri, TextEdit textEdit, Position insertContextFor) {
		IEditingService editing = IDEClientService.getInstance().getService(IEditingService.class).getNow(null);
		if (editing == null) {
			return;
		}

		editing.injectRangeContext(uri, textEdit, insertContextFor);
	}

	public static void injectRangeContext(String uri, PrepareRenameResult result) {
		IEditingService editing = IDEClientService.getInstance().getService(IEditingService.class).getNow(null);
		if (editing == null) {
			return;
		}

		editing.injectRangeContext(uri, result);
	}

	public static void injectRangeContext(TypeHierarchyItem item) {
		IEditingService editing = IDEClientService.getInstance().getService(IEditingService.class).getNow(null);
		if (editing == null) {
			return;
		}

		editing.injectRangeContext(item);
	}

	public static void injectRangeContext(CallHierarchyItem item) {
		IEditingService editing = IDEClientService.getInstance().getService(IEditingService.class).getNow(null);
		if (editing == null) {
			return;
		}

		editing.injectRangeContext(item);
	}

	public static int resolvePositionContext(IDocument doc, PositionContext context) throws BadLocationException {
		if (doc instanceof ISynchronizable) {
			// Holding the document's lock keeps other threads from changing the text during
			// matching.
			synchronized (((ISynchronizable) doc).getLockObject()) {
				return resolvePositionContextSynchronized(context, doc);
			}
		} else {
			return resolvePositionContextSynchronized(context, doc);
		}
	}

	public static void resolvePositionContext(IDocument doc, PositionContext context,
			Consumer<Position> locationConsumer) {
		// A null context, or any failure while resolving or converting, means the consumer is
		// never called.
		if (context == null) {
			return;
		}

		try {
			Position p;
			if (doc instanceof ISynchronizable) {
				synchronized (((ISynchronizable) doc).getLockObject()) {
					int offset = resolvePositionContextSynchronized(context, doc);
					p = offsetToPositionSynchronized(doc, offset);
				}
			} else {
				int offset = resolvePositionContextSynchronized(context, doc);
				p = offsetToPositionSynchronized(doc, offset);
			}

			locationConsumer.accept(p);
		} catch (Exception e) {
			// ignore
		}
	}

	public static Position offsetToPositionSynchronized(IDocument doc, int offset) throws BadLocationException {
		int line = doc.getLineOfOffset(offset);
		int lineOffset = doc.getLineOffset(line);
		// Column is the offset minus the start of its line. Example: offset 25 on a line starting
		// at 20 gives column 5.
		return new Position(line, offset - lineOffset);
	}

	public static int resolvePositionContextSynchronized(PositionContext context, IDocument doc)
			throws BadLocationException {
		// The wrapper is used without padding here, as a plain view of the document text for the
		// matcher.
		DocumentTextWrapper wrapper = new DocumentTextWrapper(doc);

		DiffMatchPatch matcher = new DiffMatchPatch();
		// Match_Distance is set to 20 for every search made here.
		matcher.Match_Distance = 20;
		StringBuffer pattern = new StringBuffer();
		if (context.getBefore() != null) {
			pattern.append(context.getBefore());
		}
		if (context.getAfter() != null) {
			pattern.append(context.getAfter());
		}

		// Positive when the document has grown since the context was captured.
		int docLengthShift = doc.getLength() - context.getLength();

		// search from where the before text starts
		int searchBase = context.getOffset();
		if (context.getBefore() != null) {
			searchBase -= context.getBefore().length();
		}

		// The before text is matched from where it originally began, so a found location points at
		// the start of the before text.
		DiffMatchPatch.MatchResult match = matcher.match_main(wrapper, pattern.toString(), searchBase);

		// After a length change of more than 10 characters, a second search starts at the shifted
		// base and wins if it finds a match with a lower score.
		if (Math.abs(docLengthShift) > 10) {
			DiffMatchPatch.MatchResult shiftedMatch = matcher.match_main(wrapper, pattern.toString(),
					searchBase + docLengthShift);
			if (shiftedMatch.loc >= 0 && shiftedMatch.score < match.score) {
				match = shiftedMatch;
			}
		}

		int loc = match.loc;
		if (loc >= 0 && context.getBefore() != null) {
			// Moves from the start of the before text to the recorded offset. Example: offset 100
			// with 16 before characters searches at 84; a match at 90 returns 106.
			loc += context.getBefore().length();
		}

		return loc;
	}

	public static RangeContext prepareRangeContext(IDocument doc, Range range) throws BadLocationException {
		// LSP line and character are turned into document offsets through each line's start
		// offset.
		final int startOffset = doc.getLineOffset(range.getStart().getLine()) + range.getStart().getCharacter(),
				endOffset = doc.getLineOffset(range.getEnd().getLine()) + range.getEnd().getCharacter();

		RangeContext context = new RangeContext();
		preparePositionContext(doc, startOffset, context);
		context.setRangeLength(endOffset - startOffset);

		boolean winLineEnds = false;
		try {
			// Only the first line delimiter is checked, and the whole document is treated the same
			// way.
			winLineEnds = doc.getLineDelimiter(0).length() > 1;
		} catch (Exception e) {
			// ignore, no lines or delimiter
		}
		if (winLineEnds) {
			String rangeContent = doc.get(startOffset, endOffset - startOffset);
			// Example: "a\r\nb" has range length 4 and unix range length 3.
			rangeContent = rangeContent.replace("\r\n", "\n");
			context.setUnixRangeLength(rangeContent.length());
		} else {
			context.setUnixRangeLength(context.getRangeLength());
		}

		return context;
	}

	public static PositionContext preparePositionContext(IDocument doc, int offset) throws BadLocationException {
		final PositionContext context = new PositionContext();
		preparePositionContext(doc, offset, context);
		return context;
	}

	private static void preparePositionContext(IDocument doc, int offset, PositionContext context)
			throws BadLocationException {
		context.setLength(doc.getLength());
		boolean winLineEnds = false;
		try {
			winLineEnds = doc.getLineDelimiter(0).length() > 1;
		} catch (Exception e) {
			// ignore, no lines or delimiter
		}
		if (winLineEnds) {
			// exclude CR
			context.setUnixLength(context.getLength() - (doc.getNumberOfLines() - 1));
		} else {
			context.setUnixLength(context.getLength());
		}
		context.setOffset(offset);
		// Up to 16 characters before the offset; none at offset 0.
		int beforeLen = Math.min(16, offset);
		if (beforeLen > 0) {
			String before = doc.get(offset - beforeLen, beforeLen);
			if (before.charAt(0) == '\n') {
				// A leading LF is dropped only when the first delimiter is longer than one
				// character.
				String delim = doc.getLineDelimiter(0);
				if (delim != null && delim.length() > 1) {
					before = before.substring(1); // drop LF whose CR was cut off
				}
			}
			context.setBefore(before);
		}
		// The minus one keeps the final document character out of the after text. Example: offset
		// 98 in a 100-character document takes 1 character, and offset 99 takes none.
		int afterLen = Math.min(16, doc.getLength() - offset - 1);
		if (afterLen > 0) {
			String after = doc.get(offset, afterLen);
			// A trailing CR is dropped so the after text never ends in half of a CRLF pair.
			if (after.charAt(after.length() - 1) == '\r') {
				after = after.substring(0, after.length() - 1);
			}
			context.setAfter(after);
		}
	}

}
