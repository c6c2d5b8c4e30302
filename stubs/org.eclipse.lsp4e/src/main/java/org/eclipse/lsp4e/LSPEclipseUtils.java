/*
 * Stand-in for LSP4E's org.eclipse.lsp4e.LSPEclipseUtils (LSP4E is not served by Maven Central): finds
 * the workspace resource of a document URI and opens a language server location in an editor, with
 * only the members the project's parts call.
 */
package org.eclipse.lsp4e;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.TypeHierarchyItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

public final class LSPEclipseUtils {

	private LSPEclipseUtils() {
	}

	/**
	 * The workspace file, else container, at the given URI; null when the URI is null, malformed or
	 * outside the workspace.
	 */
	public static IResource findResourceFor(String uri) {
		if (uri == null || uri.isEmpty()) {
			return null;
		}
		URI location;
		try {
			location = URI.create(uri);
		} catch (IllegalArgumentException e) {
			return null;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile[] files = root.findFilesForLocationURI(location);
		if (files.length > 0) {
			return files[0];
		}
		IContainer[] containers = root.findContainersForLocationURI(location);
		return containers.length > 0 ? containers[0] : null;
	}

	public static void openInEditor(Location location, IWorkbenchPage page) {
		open(location.getUri(), location.getRange(), page);
	}

	public static void openInEditor(CallHierarchyItem item, IWorkbenchPage page, Range range) {
		open(item.getUri(), range != null ? range : item.getSelectionRange(), page);
	}

	public static void openInEditor(TypeHierarchyItem item, IWorkbenchPage page) {
		open(item.getUri(), item.getSelectionRange() != null ? item.getSelectionRange() : item.getRange(), page);
	}

	/** Offset of an LSP position (zero-based line and character) in the document. */
	public static int toOffset(Position position, IDocument document) throws BadLocationException {
		return document.getLineOffset(position.getLine()) + position.getCharacter();
	}

	/**
	 * Applies the edits to the document, the last in the document first so that the earlier
	 * offsets stay valid.
	 */
	public static void applyEdits(IDocument document, List<? extends TextEdit> edits) {
		if (document == null || edits == null || edits.isEmpty()) {
			return;
		}
		List<TextEdit> sorted = new ArrayList<>(edits);
		sorted.sort((a, b) -> compare(b.getRange().getStart(), a.getRange().getStart()));
		try {
			for (TextEdit edit : sorted) {
				int start = toOffset(edit.getRange().getStart(), document);
				int end = toOffset(edit.getRange().getEnd(), document);
				document.replace(start, end - start, edit.getNewText());
			}
		} catch (BadLocationException e) {
			LanguageServerPlugin.logError(e);
		}
	}

	/** Applies the text edits of a workspace edit to the documents of the files they name. */
	public static void applyWorkspaceEdit(WorkspaceEdit edit) {
		if (edit == null || edit.getChanges() == null) {
			return;
		}
		edit.getChanges().forEach((uri, edits) -> {
			IResource resource = findResourceFor(uri);
			if (!(resource instanceof IFile)) {
				return;
			}
			ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
			IPath path = resource.getFullPath();
			try {
				manager.connect(path, LocationKind.IFILE, null);
				try {
					ITextFileBuffer buffer = manager.getTextFileBuffer(path, LocationKind.IFILE);
					applyEdits(buffer.getDocument(), edits);
					if (!buffer.isShared()) {
						buffer.commit(null, true);
					}
				} finally {
					manager.disconnect(path, LocationKind.IFILE, null);
				}
			} catch (CoreException e) {
				LanguageServerPlugin.logError(e);
			}
		});
	}

	/** The document of the file: the open buffer's, else one read from the file; null when unreadable. */
	public static IDocument getDocument(IResource resource) {
		if (!(resource instanceof IFile)) {
			return null;
		}
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		IPath path = resource.getFullPath();
		ITextFileBuffer buffer = manager.getTextFileBuffer(path, LocationKind.IFILE);
		if (buffer != null) {
			return buffer.getDocument();
		}
		try {
			manager.connect(path, LocationKind.IFILE, null);
			try {
				return manager.getTextFileBuffer(path, LocationKind.IFILE).getDocument();
			} finally {
				manager.disconnect(path, LocationKind.IFILE, null);
			}
		} catch (CoreException e) {
			LanguageServerPlugin.logError(e);
			return null;
		}
	}

	private static int compare(Position a, Position b) {
		return a.getLine() != b.getLine() ? Integer.compare(a.getLine(), b.getLine())
				: Integer.compare(a.getCharacter(), b.getCharacter());
	}

	private static void open(String uri, Range range, IWorkbenchPage page) {
		if (uri == null || page == null) {
			return;
		}
		try {
			IResource resource = findResourceFor(uri);
			IEditorPart part = resource instanceof IFile ? IDE.openEditor(page, (IFile) resource)
					: IDE.openEditorOnFileStore(page, EFS.getStore(URI.create(uri)));
			ITextEditor editor = part == null ? null : part.getAdapter(ITextEditor.class);
			if (editor != null && range != null) {
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				int start = toOffset(range.getStart(), document);
				int end = toOffset(range.getEnd(), document);
				editor.selectAndReveal(start, Math.max(0, end - start));
			}
		} catch (CoreException | BadLocationException | IllegalArgumentException e) {
			LanguageServerPlugin.logError(e);
		}
	}
}
