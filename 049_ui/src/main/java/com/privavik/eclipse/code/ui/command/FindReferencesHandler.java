/*
 * Finds references for the file in the active code editor. The engine returns references for the
 * file, and each one becomes a CodeReference pointing at a workspace file and a zero-based range.
 * The engine then resolves the word under the selection, and the results are shown as a search
 * query in the Search view. Both engine calls complete asynchronously, and the query is posted to
 * the SWT display thread. Nothing happens unless the editor adapts to a workspace IFile, is a
 * CodeEditor and has a text selection.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.LineColumnPosition;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.CodeDocumentUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.search.CodeLensSearchQuery;
import com.privavik.eclipse.code.ui.search.CodeReference;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class FindReferencesHandler extends AbstractHandler {

	public FindReferencesHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = HandlerUtil.getActiveEditorChecked(event);

		IFile file = editor.getAdapter(IFile.class);
		// The plain File adapter is used only for the word lookup and may be null if the editor
		// does not adapt to File.
		File basicFile = editor.getAdapter(File.class);
		if (file != null && editor instanceof CodeEditor) {
			IDocument document = (IDocument) editor.getAdapter(CodeDocument.class);
			// The selection is read now, before the asynchronous callback, so later caret moves do
			// not change which word is searched.
			ISelection selection = ((CodeEditor) editor).getSelectionProvider().getSelection();
			EngineService.getEngine().getReferences(file.getLocation().toFile()).thenAccept((references) -> {
				List<CodeReference> codeReferences = references.stream().map((next) -> {
					// Each source range is set to -1 in all four fields; only the target range
					// carries positions.
					return new CodeReference(file, new Range(-1, -1, -1, -1), findResource(next.getUri()),
							new Range(next.getRange().getStartColumn() - 1, next.getRange().getStartLineNumber() - 1,
									next.getRange().getEndColumn() - 1, next.getRange().getEndLineNumber() - 1));
				}).filter((ref) -> ref.getTargetResource() != null).collect(Collectors.toList());

				if (selection instanceof ITextSelection) {
					// The selection offset is converted to a line and column because
					// getWordAtPosition takes those rather than an offset.
					LineColumnPosition lineColumn = CodeDocumentUtil.fromOffset(document,
							((ITextSelection) selection).getOffset());
					EngineService.getEngine()
							.getWordAtPosition(basicFile,
									lineColumn.getLine(), lineColumn
											.getColumn())
							.thenAccept((word) -> Display.getDefault()
									.asyncExec(() -> NewSearchUI.runQueryInForeground(null, new CodeLensSearchQuery(file, word, codeReferences))));
				}
			});
		}

		return null;
	}

	/**
	 * Maps an absolute filesystem path to the first existing workspace file match. Returns null
	 * when no file matches, e.g. for a folder or project.
	 */
	private IFile findResource(String path) {
		// makeAbsolute turns the engine path into an absolute location before it is converted to a
		// file URI.
		URI fileURI = URIUtil.toURI(new Path(path).makeAbsolute());
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(fileURI);
		// When several workspace files link to one location, the first is used; the exists check
		// rejects a file in that list that no longer exists.
		if (files.length != 0 && files[0].exists()) {
			return files[0];
		}
		return null;
	}

}
