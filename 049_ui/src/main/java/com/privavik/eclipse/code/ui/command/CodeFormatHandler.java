/*
 * Formats the active code editor's document, either the selected text or the whole document, and
 * may first show a formatter info panel. Nothing happens unless the editor adapts to a local File,
 * which is passed to the document's format calls.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.CodeDocumentUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class CodeFormatHandler extends AbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = HandlerUtil.getActiveEditorChecked(event);
		if (editor instanceof CodeEditor) {
			CodeDocument document = (CodeDocument) ((CodeEditor)editor).getOpenedDocument();
			final File file = editor.getAdapter(File.class);
			if (file != null) {
				// The panel preference defaults to true, so the panel is shown until the
				// preference is stored as false.
				if (InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui").getBoolean("codemix.show.formatting.info", true)) {
					((CodeEditor)editor).showFormatterInfoPanel();
				}
				ISelection selection = HandlerUtil.getCurrentSelectionChecked(event);
				// A zero-length selection is only a caret, so the whole document is formatted; any
				// positive length formats just the range converted from the selection.
				boolean selected = ((ITextSelection) selection).getLength() > 0;
				if (selected) {
					try {
						Range range = CodeDocumentUtil.getRange((ITextSelection)selection, document);
						document.format(file, range);
					} catch (BadLocationException e) {
						// If a selection offset cannot be mapped to a range, the error is logged
						// and no formatting happens.
						CodeUI.getDefault().log(e);
					}
				} else {
					document.format(file);
				}
			}
		}
		return null;
	}

}
