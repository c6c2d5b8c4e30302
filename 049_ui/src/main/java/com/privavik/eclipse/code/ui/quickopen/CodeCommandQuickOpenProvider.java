/*
 * Command provider under the '>' prefix. On selection it first registers the active editor's
 * project with the engine, but only for a workspace file open in a text editor other than
 * CodeEditor. It then reports the selected result to the engine. Registration runs asynchronously
 * and the engine call is chained after it.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.preferences.FilterHelper;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.ITextEditor;

public class CodeCommandQuickOpenProvider extends AbstractCodeQuickOpenProvider {

	public CodeCommandQuickOpenProvider(FilterHelper filterHelper) {
		super("Command :: CodeMix", '>', filterHelper);
	}

	@Override
	protected void doCommand(QuickOpenResult result) {
		registerProjectForActiveEditor()
				.handle((ignored, error) -> {
					if (error != null) {
						CodeUI.getDefault().log(error);
					}
					return null;
				})
				.thenAccept(Void -> EngineService.getEngine().quickOpenServiceResultSelected(result));
	}

	private CompletableFuture<Void> registerProjectForActiveEditor() {
		IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
		if (page != null) {
			IEditorPart editor = page.getActiveEditor();
			if (editor instanceof ITextEditor) {
				if (!(editor instanceof CodeEditor)) {
					IEditorInput editorInput = editor.getEditorInput();
					if (editorInput instanceof IFileEditorInput) {
						IFile file = ((IFileEditorInput) editorInput).getFile();
						if (file != null) {
							return EngineService.getEngine().registerProject(file.getProject());
						}
					}
				}
			}
		}
		// In every other case it returns an already completed future, so the engine is notified
		// without waiting.
		return CompletableFuture.completedFuture(null);
	}
}
