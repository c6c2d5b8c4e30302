/*
 * Stand-in for LSP4E's org.eclipse.lsp4e.LSPEclipseUtils (LSP4E is not served by Maven Central): finds
 * the workspace resource of a document URI and opens a language server location in an editor, with
 * only the members the project's parts call.
 */
package org.eclipse.lsp4e;

import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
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
