package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.ui.IEditorPart;

/**
 * The counterpart of LPCommonEditorHandler for the code tooling's CodeEditor parts, which that
 * handler skips: the same edit models and cursor listeners, for CodeEditor parts only.
 */
public class LPCodeEditorHandler extends LPCommonEditorHandler {

	@Override
	protected boolean handles(IEditorPart part) {
		return part instanceof CodeEditor;
	}
}
