/*
 * Asks the engine, asynchronously, which formatters apply to the active editor's file. When at
 * least one exists, it opens formatter configuration for that editor. execute returns null at
 * once, and the configuration runs later in the future's callback.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.format.FormatConfigureHelper;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Executes the formatter preferences configuration for the file in the active editor
 * 
 *
 */
public class FormattingPrefsActionHandler extends AbstractHandler {

	/**
	 * Obtains active editor part
	 * 
	 * @return active editor part
	 */
	private IEditorPart getActiveEditor() {
		IWorkbenchPage activePage = CodeUIUtil.getActiveWorkbenchPage();
		return activePage.getActiveEditor();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IEditorPart editor = getActiveEditor();
		// The same editor is adapted twice: to a filesystem File for the engine query and to a
		// workspace IFile for the configuration helper. Either adapter may be null.
		File file = editor.getAdapter(File.class);
		IFile resource = editor.getAdapter(IFile.class);
		EngineService.getEngine().getFormattersForFile(file).thenAccept(dataList -> {

			// A null or empty formatter list means no configuration is shown.
			if (dataList != null && !dataList.isEmpty()) {
				FormatConfigureHelper.configureFormat(editor, file, resource, dataList);
			}
		});
		return null;
	}

}
