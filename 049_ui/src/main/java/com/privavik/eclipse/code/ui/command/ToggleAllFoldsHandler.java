/*
 * Expands or collapses every fold in the active code editor's document. The direction is fixed per
 * instance by the constructor, which the expand and collapse subclasses call with true or false.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ToggleAllFoldsHandler extends AbstractHandler {
	/**
	 * True expands all folds and false collapses them; the value is set once by the constructor.
	 */
	protected boolean expand = false;
	
	public ToggleAllFoldsHandler(boolean expand) {
		this.expand = expand;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		if (editor instanceof CodeEditor) {
			ProjectionAnnotationModel projectionAnnotationModel = ((CodeEditor) editor).getProjectionAnnotationModel();
			IDocument document = ((CodeEditor)editor).getOpenedDocument();
			
			// If the editor has no projection annotation model or no open document, nothing
			// changes.
			if (projectionAnnotationModel != null && document != null) {
				// The range always covers the whole document; for a 1200-character document that
				// is offset 0 and length 1200.
				int offset = 0;
				int length = document == null ? 0 : document.getLength();
				if (expand) {
					projectionAnnotationModel.expandAll(offset, length);
				} else {
					projectionAnnotationModel.collapseAll(offset, length);
				}
			}
		}
		return null;
	}

}
