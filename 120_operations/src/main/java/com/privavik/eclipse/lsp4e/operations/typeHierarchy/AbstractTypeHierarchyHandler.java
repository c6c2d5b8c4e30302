package com.privavik.eclipse.lsp4e.operations.typeHierarchy;

import com.privavik.eclipse.lsp4j.TypeHierarchyParams;
import com.privavik.eclipse.lsp4j.services.LanguageServer;

import java.net.URI;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.lsp4e.LanguageServerPlugin;
import org.eclipse.lsp4e.LanguageServiceAccessor;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Base of the type hierarchy commands: builds the request for the caret of the active text editor
 * and hands it, with the first language server of the document that answers typeHierarchy, to
 * {@link #handle}.
 */
public abstract class AbstractTypeHierarchyHandler extends AbstractHandler {

	protected abstract void handle(ITextEditor editor, LanguageServer languageServer, TypeHierarchyParams params);

	@Override
	public Object execute(ExecutionEvent event) {
		IEditorPart part = HandlerUtil.getActiveEditor(event);
		ITextEditor editor = part == null ? null : part.getAdapter(ITextEditor.class);
		if (editor == null) {
			return null;
		}
		ISelection selection = editor.getSelectionProvider().getSelection();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		IFile file = editor.getEditorInput().getAdapter(IFile.class);
		URI uri = file == null ? null : file.getLocationURI();
		if (!(selection instanceof ITextSelection) || document == null || uri == null) {
			return null;
		}
		try {
			int offset = ((ITextSelection) selection).getOffset();
			int line = document.getLineOfOffset(offset);
			TypeHierarchyParams params = new TypeHierarchyParams();
			params.setTextDocument(new TextDocumentIdentifier(uri.toString()));
			params.setPosition(new Position(line, offset - document.getLineOffset(line)));
			List<org.eclipse.lsp4j.services.LanguageServer> servers = LanguageServiceAccessor
					.getLanguageServers(document, capabilities -> capabilities.getTypeHierarchyProvider() != null)
					.get();
			for (org.eclipse.lsp4j.services.LanguageServer server : servers) {
				if (server instanceof LanguageServer) {
					handle(editor, (LanguageServer) server, params);
					break;
				}
			}
		} catch (BadLocationException | java.util.concurrent.ExecutionException e) {
			LanguageServerPlugin.logError(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return null;
	}
}
